/*
 * Service ids matched against server-reported versions in GetServiceVersionHTTPRequest.
 */
package com.renvenor.app.versionupdates;

public class WebServiceId {
    public static final long COUNTRY_RATES = 1l;
    public static final long ROAMING_RATES = 2l;
    public static final long COUNTRY_LIST = 3l;

}
