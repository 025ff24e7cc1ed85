/*
 * Stand-in for the workbench's connection plug-in, which no registry serves. Its connection
 * "connects" to the ERP dictionary file that the EDP stand-in answers from.
 */
package de.dalrivex.tools.connector.edp.core;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A connection to an ERP system: it hands out EDP sessions on the dictionary file.
 */
public class Connection {

    private final Path dictionary;
    private final List<EDPSession> sessions = new ArrayList<EDPSession>();

    public Connection(Path dictionary) {
        this.dictionary = dictionary;
    }

    public Path getDictionary() {
        return dictionary;
    }

    public synchronized EDPSession requestEDPSession() throws ConnectionException {
        try {
            EDPSession session = new EDPSession(Files.readAllLines(dictionary));
            sessions.add(session);
            return session;
        } catch (IOException e) {
            throw new ConnectionException("Cannot read the ERP dictionary " + dictionary, e);
        }
    }

    /** Ends every session this connection handed out. */
    public synchronized void releaseAll() throws ConnectionException {
        for (EDPSession session : sessions) {
            session.endSession();
        }
        sessions.clear();
    }
}
