/*
 * Holds a soft switch address as a host string and a port number. The no-argument constructor
 * leaves them null and 0, so the setters can fill them in one at a time.
 */
package com.renvenor.app.subscription;

/**
 * Soft switch details
 */
public class SwitchDetail
{
    String softSwichIp;
    int softSwitchPort;

    public SwitchDetail() {}

    public SwitchDetail(String softSwichIp, int softSwitchPort)
    {
        this.softSwichIp = softSwichIp;
        this.softSwitchPort = softSwitchPort;
    }

    public String getSoftSwichIp()
    {
        return softSwichIp;
    }

    public void setSoftSwichIp(String softSwichIp)
    {
        this.softSwichIp = softSwichIp;
    }

    public int getSoftSwitchPort()
    {
        return softSwitchPort;
    }

    public void setSoftSwitchPort(int softSwitchPort)
    {
        this.softSwitchPort = softSwitchPort;
    }
}
