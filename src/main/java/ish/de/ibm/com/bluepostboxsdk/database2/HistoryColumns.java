/*
 * No members of its own; exposes BaseColumns' _ID and _COUNT constants.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.provider.BaseColumns;

public interface HistoryColumns extends BaseColumns {
}
