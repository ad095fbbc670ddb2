/*
 * Declares no members; inherits just _ID and _COUNT from BaseColumns.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.provider.BaseColumns;

public interface ProviderColumns extends BaseColumns{
}
