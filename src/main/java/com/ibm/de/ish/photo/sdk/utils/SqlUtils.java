package com.ibm.de.ish.photo.sdk.utils;

import java.util.List;

public class SqlUtils {
    public static String getWhereClauseForMessages(List<MessageUtils.MessageContextPair> mcps) {
        String result = ""; //$NON-NLS-1$
        if (mcps != null && mcps.size() != 0) {
            String clause = ""; //$NON-NLS-1$
            for (MessageUtils.MessageContextPair messageContextPair : mcps) {
                if (!StrUtils.isNullOrEmpty(clause)) {
                    clause = StrUtils.getString(clause, " OR "); //$NON-NLS-1$
                }
                // Single quotes are doubled so the identifier cannot break out of the SQL string literal
                String contextIdentifier = String.valueOf(messageContextPair.getContextIdentifier()).replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
                clause = StrUtils.getString(clause, " ( ", "contextIdentifierType", "=", messageContextPair.getContextIdentifierType(), " AND ", "contextIdentifier", "='", contextIdentifier, "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
            }
            result = StrUtils.getString("(" + clause + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return result;
    }
}
