/*
 * Subclass of ParamValidator that adds nothing beyond the inherited static checks.
 */
package ish.de.ibm.com.bluepostboxsdk.validation;

public class RequestValidator extends ParamValidator {

}
