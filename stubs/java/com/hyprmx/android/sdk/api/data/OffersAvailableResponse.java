// Stand-in for HyprMX's OffersAvailableResponse (com.hyprmx.android.sdk.api.data): the answer to a
// request for offers; the stand-in has no error-reporting endpoint, so it stays null.
package com.hyprmx.android.sdk.api.data;

public class OffersAvailableResponse {

    public String errorReportingEndpoint;
}
