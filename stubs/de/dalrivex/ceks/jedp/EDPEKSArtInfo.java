/*
 * Stand-in for the ERP's EDP client library (see EDPSession): answers from the dictionary file.
 */
package de.dalrivex.ceks.jedp;

/**
 * One target table of a reference type.
 */
public class EDPEKSArtInfo {

    private final String refTableID;

    public EDPEKSArtInfo(String refTableID) {
        this.refTableID = refTableID;
    }

    /** The target table as "{database}:{group}". */
    public String getRefTableID() {
        return refTableID;
    }
}
