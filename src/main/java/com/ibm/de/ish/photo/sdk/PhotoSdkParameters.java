package com.ibm.de.ish.photo.sdk;

import ish.de.ibm.com.bluepostboxsdk.BluePostBoxParameters;

/**
 * Start parameters of the photo SDK: those of the messaging SDK plus the insurer number (IKNR) and the base URL of the document webservice.
 */
public class PhotoSdkParameters extends BluePostBoxParameters {

    private String IKNR;
    private String baseWebserviceUrl;

    public String getIKNR() {
        return IKNR;
    }

    public void setIKNR(String IKNR) {
        this.IKNR = IKNR;
    }

    public String getBaseWebserviceUrl() {
        return baseWebserviceUrl;
    }

    public void setBaseWebserviceUrl(String baseWebserviceUrl) {
        this.baseWebserviceUrl = baseWebserviceUrl;
    }
}
