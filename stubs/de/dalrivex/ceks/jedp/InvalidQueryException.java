/*
 * Stand-in for the ERP's EDP client library (see EDPSession): answers from the dictionary file.
 */
package de.dalrivex.ceks.jedp;

import java.util.List;

/**
 * A query the server refuses.
 */
public class InvalidQueryException extends EDPException {

    private static final long serialVersionUID = 1L;

    public InvalidQueryException(EDPMessage message) {
        super(List.of(message));
    }
}
