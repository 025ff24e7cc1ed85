/*
 * Stand-in for the ERP's EDP client library, which no registry serves. It is not the real client:
 * instead of talking to an ERP server it answers every query from a plain-text ERP dictionary file
 * (see stubs/erp-dictionary.txt for its format).
 */
package de.dalrivex.ceks.jedp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A session on the dictionary: its records, each a kind and named values.
 */
public class EDPSession {

    static final String KIND = "kind";

    private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    private boolean ended;

    /** Reads the dictionary's lines: {@code kind|name=value|name=value...}, '#' starts a comment. */
    public EDPSession(List<String> dictionaryLines) {
        for (String line : dictionaryLines) {
            if (line.isBlank() || line.trim().startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split("\\|");
            Map<String, String> record = new HashMap<String, String>();
            record.put(KIND, parts[0]);
            for (int i = 1; i < parts.length; i++) {
                int equals = parts[i].indexOf('=');
                record.put(parts[i].substring(0, equals), parts[i].substring(equals + 1));
            }
            records.add(record);
        }
    }

    public EDPQuery createQuery() {
        checkAlive();
        return new EDPQuery(this);
    }

    /** Ends the session: its queries then fail with {@link ConnectionLostException}. */
    public void endSession() {
        ended = true;
    }

    void checkAlive() {
        if (ended) {
            throw new ConnectionLostException("The EDP session has ended");
        }
    }

    List<Map<String, String>> select(String kind, Predicate<Map<String, String>> filter) {
        checkAlive();
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        for (Map<String, String> record : records) {
            if (record.get(KIND).equals(kind) && filter.test(record)) {
                result.add(record);
            }
        }
        return result;
    }
}
