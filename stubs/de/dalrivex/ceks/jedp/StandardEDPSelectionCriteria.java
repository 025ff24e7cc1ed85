/*
 * Stand-in for the ERP's EDP client library (see EDPSession): answers from the dictionary file.
 */
package de.dalrivex.ceks.jedp;

/**
 * The criteria of a selection; by rows, they select the rows of the records they match.
 */
public class StandardEDPSelectionCriteria {

    private String criteria = "";
    private boolean byRows;

    public StandardEDPSelectionCriteria() {
    }

    public StandardEDPSelectionCriteria(String criteria) {
        this.criteria = criteria;
    }

    public String get() {
        return criteria;
    }

    public void set(String criteria) {
        this.criteria = criteria;
    }

    public boolean isByRows() {
        return byRows;
    }

    public void setByRows(boolean byRows) {
        this.byRows = byRows;
    }
}
