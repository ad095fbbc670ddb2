/*
 * Copies resource ids from the generated R class of the gui.core module into static constants,
 * grouped in nested holder classes by resource kind: strings, a plural and one raw resource.
 */
package com.ibm.de.ish.photo.sdk;

import com.ibm.de.ish.photo.gui.core.R;

/**
 * Ids of the resources the photo SDK reads (values in res/values/photosdk.xml, certificate in res/raw).
 */
public final class SdkResourceIds {

    /**
     * The class only holds constants, so the private constructor keeps it from being instantiated.
     */
    private SdkResourceIds() {
    }

    public static final class string {
        public static final int dummy_message_title = R.string.dummy_message_title;
        public static final int dummy_message_short = R.string.dummy_message_short;
        public static final int dummy_message_detailed = R.string.dummy_message_detailed;
    }

    public static final class Strings {
        public static final int beleg_with_barcode = R.string.beleg_with_barcode;
    }

    public static final class Plurals {
        public static final int beleg_with_pages = R.plurals.beleg_with_pages;
    }

    public static final class RawResourceIds {
        public static final int cacerts = R.raw.cacerts;
    }
}
