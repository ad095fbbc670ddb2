/*
 * Declares nothing of its own; only BaseColumns' _ID and _COUNT constants.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.provider.BaseColumns;

public interface AppRsaKeysColumns extends BaseColumns{
}
