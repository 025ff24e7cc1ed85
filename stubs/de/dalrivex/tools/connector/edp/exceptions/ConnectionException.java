/*
 * Stand-in for the workbench's connection plug-in (see core.Connection).
 */
package de.dalrivex.tools.connector.edp.exceptions;

/**
 * No connection to the ERP system could be had.
 */
public class ConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
