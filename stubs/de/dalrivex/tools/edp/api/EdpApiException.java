/*
 * Stand-in for the EDP helper library, which no registry serves.
 */
package de.dalrivex.tools.edp.api;

/**
 * A failed EDP call, with its cause.
 */
public class EdpApiException extends Exception {

    private static final long serialVersionUID = 1L;

    public EdpApiException(Throwable cause) {
        super(cause);
    }
}
