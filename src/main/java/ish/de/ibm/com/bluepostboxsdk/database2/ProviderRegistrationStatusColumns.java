/*
 * No members of its own beyond BaseColumns' _ID and _COUNT constants.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.provider.BaseColumns;

public interface ProviderRegistrationStatusColumns extends BaseColumns{
}
