/*
 * Stand-in for the ERP's EDP client library (see EDPSession): answers from the dictionary file.
 */
package de.dalrivex.ceks.jedp;

/**
 * The session a query runs on has ended.
 */
public class ConnectionLostException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConnectionLostException(String message) {
        super(message);
    }
}
