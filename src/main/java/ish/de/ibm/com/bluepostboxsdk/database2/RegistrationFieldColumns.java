/*
 * Adds no members; offers only _ID and _COUNT via BaseColumns.
 */
package ish.de.ibm.com.bluepostboxsdk.database2;

import android.provider.BaseColumns;

public interface RegistrationFieldColumns extends BaseColumns{
}
