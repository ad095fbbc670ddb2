/*
 * Empty base class that DatabaseAccess extends; it adds no state or behavior.
 */
package com.ibm.de.ish.photo.sdk.backcompat;

public class SqlBase {
}
