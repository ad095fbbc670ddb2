/*
 * Sort choices for queries: None, sent date, provider name or document type.
 */
package ish.de.ibm.com.bluepostboxsdk.client.query;

public enum SortTerm {
    None, SentDate, ProviderName, DocumentType
}
