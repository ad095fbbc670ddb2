/*
 * Builds each web service endpoint by passing the configured base URL and a fixed operation name
 * to StrUtils.getString. The base URL is read again on every call, so a change in SdkConfig
 * applies to the next request.
 */
package com.ibm.de.ish.photo.sdk.network;

import com.ibm.de.ish.photo.sdk.SdkConfig;
import com.ibm.de.ish.photo.sdk.utils.StrUtils;

public class ApiEndpoints {



    public static String getInvoiceUrl(){
        return StrUtils.getString(SdkConfig.getBaseWebserviceUrl(),"mobileInvoice");
    }
    public static String getUploadDocumentUrl(){
        return StrUtils.getString(SdkConfig.getBaseWebserviceUrl(),"uploadDocument");
    }
    public static String getMessagesUrl(){return StrUtils.getString(SdkConfig.getBaseWebserviceUrl(),"getMessages");}
    public static String getCallbackConfigUrl(){
        return StrUtils.getString(SdkConfig.getBaseWebserviceUrl(),"getCallbackConfig");
    }
    public static String getAcknowledgeMessagesUrl(){
        return  StrUtils.getString(SdkConfig.getBaseWebserviceUrl(),"acknowledgeMessages");
    }
}
