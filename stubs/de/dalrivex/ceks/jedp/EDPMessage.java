/*
 * Stand-in for the ERP's EDP client library (see EDPSession): answers from the dictionary file.
 */
package de.dalrivex.ceks.jedp;

/**
 * A message of the EDP server.
 */
public class EDPMessage {

    private final String text;

    public EDPMessage(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
