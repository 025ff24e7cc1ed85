package de.dalrivex.erp.wb.metadata.util;

public class MetadataChecker {

    private static final String BUTTON_TYPE_PREFIX = "BU";

    /** Whether the ERP field type is a button's. */
    public static boolean isButton(String erpType) {
        // Case-sensitive. A null type throws NullPointerException.
        return erpType.startsWith(BUTTON_TYPE_PREFIX);
    }
}
