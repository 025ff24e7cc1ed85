/*
 * Stand-in for the workbench's connection plug-in (see core.Connection).
 */
package de.dalrivex.tools.connector.edp.util;

import de.dalrivex.tools.connector.edp.core.Connection;

import java.nio.file.Path;

public class ConnectionUtils {

    /** The system property naming the ERP dictionary file; without it no connection is configured. */
    public static final String PROPERTY_DICTIONARY = "edp.dictionary";

    private static Connection defaultConnection;

    /** The connection to the configured dictionary, or null when none is configured. */
    public static synchronized Connection getDefaultConnection() {
        String dictionary = System.getProperty(PROPERTY_DICTIONARY);
        if (dictionary == null) {
            return null;
        }
        if (defaultConnection == null || !defaultConnection.getDictionary().equals(Path.of(dictionary))) {
            defaultConnection = new Connection(Path.of(dictionary));
        }
        return defaultConnection;
    }
}
