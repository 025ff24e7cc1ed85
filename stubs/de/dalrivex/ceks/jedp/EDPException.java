/*
 * Stand-in for the ERP's EDP client library (see EDPSession): answers from the dictionary file.
 */
package de.dalrivex.ceks.jedp;

import java.util.List;

/**
 * A failure that the EDP server reports with its messages.
 */
public class EDPException extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<EDPMessage> errorMessages;

    public EDPException(List<EDPMessage> errorMessages) {
        super(errorMessages.toString());
        this.errorMessages = errorMessages;
    }

    public List<EDPMessage> getErrorMessages() {
        return errorMessages;
    }
}
