/*
 * Stand-in for the ERP's EDP client library (see EDPSession): answers from the dictionary file.
 */
package de.dalrivex.ceks.jedp;

/**
 * A selection on a table: its name and criteria.
 */
public class StandardEDPSelection {

    private String tableName;
    private StandardEDPSelectionCriteria criteria = new StandardEDPSelectionCriteria();

    public StandardEDPSelection() {
    }

    public StandardEDPSelection(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public StandardEDPSelectionCriteria getCriteria() {
        return criteria;
    }

    public void setCriteria(StandardEDPSelectionCriteria criteria) {
        this.criteria = criteria;
    }
}
