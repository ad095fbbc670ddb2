/*
 * Time windows for queries: None, or the last 30 days, 3 months or 6 months.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

public enum TimeInterval {
    None, LAST30DAYS, LAST3MONTHS, LAST6MONTHS
}
