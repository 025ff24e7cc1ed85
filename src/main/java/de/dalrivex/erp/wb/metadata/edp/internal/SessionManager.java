/*
 * Requests an EDP session from the default connection supplied by ConnectionUtils; any
 * ConnectionException propagates to the caller unhandled.
 */
package de.dalrivex.erp.wb.metadata.edp.internal;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

public class SessionManager {


    public EDPSession requestEDPSession() throws ConnectionException {
        return ConnectionUtils.getDefaultConnection().requestEDPSession();
    }
}
