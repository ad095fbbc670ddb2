package ish.de.ibm.com.bluepostboxsdk;

/**
 * Resource ids of this SDK, taken from the R that aapt generates for its package.
 */
public final class ResourceIds {
    public static final class raw {
        public static final int cacerts = R.raw.cacerts;
    }
}
