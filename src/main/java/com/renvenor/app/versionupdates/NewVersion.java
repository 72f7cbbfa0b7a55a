/*
 * Holds the version name and numeric version type read from the force-update reply.
 * GetAppVersionHTTPRequest saves it to shared preferences, and the setters leave both fields
 * mutable.
 */
package com.renvenor.app.versionupdates;

public class NewVersion {
    private String versionName;
    private int versionType;

    public NewVersion(String versionName, int versionType) {
        this.versionName = versionName;
        this.versionType = versionType;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionType() {
        return versionType;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionType(int versionType) {
        this.versionType = versionType;
    }
}
