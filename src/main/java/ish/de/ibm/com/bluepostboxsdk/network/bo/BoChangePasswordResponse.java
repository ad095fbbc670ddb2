package ish.de.ibm.com.bluepostboxsdk.network.bo;

import java.io.Serializable;

/**
 * The change password reply carries only the return code and message.
 */
public class BoChangePasswordResponse extends BoBaseResponse implements Serializable {
}
