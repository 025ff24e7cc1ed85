/*
 * Boots the host and does what a calling plug-in does: registers a listener that prints a summary
 * of each refreshed model, requests a refresh from the server and then one from the cache, and
 * waits for the plug-in's jobs after each so the summaries print in request order. A
 * ConnectionException from the server request, which is thrown when no dictionary is configured,
 * is printed and the cache refresh still runs.
 */
package de.dalrivex.erp.wb.metadata.edp;

import de.dalrivex.erp.wb.metadata.model.IDatabase;
import de.dalrivex.erp.wb.metadata.model.IGroup;
import de.dalrivex.erp.wb.metadata.model.IInfosystem;
import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;

/**
 * The start command: boots the host and does what a calling workbench plug-in does, refreshing
 * the metadata from the server (the dictionary named by -Dedp.dictionary) and then from the cache.
 */
public class WorkbenchCaller {

    public static void main(String[] args) throws Exception {
        Host.boot();
        MetadataProvider provider = new MetadataProvider();
        provider.registerRefreshListener(refreshed -> print(refreshed.getCachedMetadata()));
        System.out.println("Cache: " + provider.getMetadataLocation());
        try {
            System.out.println("Refreshing from the server");
            provider.requestRefreshFromServer();
            Host.waitForJobs();
        } catch (ConnectionException e) {
            System.out.println("No refresh from the server: " + e.getMessage());
        }
        System.out.println("Refreshing from the cache");
        provider.requestRefreshFromCache();
        // Exits explicitly, since the booted framework is never stopped.
        Host.waitForJobs();
        System.exit(0);
    }

    /**
     * Counts groups and fields over every database and appends names; a database D with groups g1
     * named A and g2 named B adds " D( g1 A g2 B )", followed by each infosystem's id.
     */
    private static void print(IMetadata metadata) {
        int groups = 0;
        int fields = 0;
        StringBuilder names = new StringBuilder();
        for (IDatabase database : metadata.getDatabases()) {
            names.append(' ').append(database.getName()).append('(');
            for (IGroup group : database.getGroups()) {
                groups++;
                fields += group.getFields().size();
                names.append(' ').append(group.getId()).append(' ').append(group.getName());
            }
            names.append(" )");
        }
        for (IInfosystem infosystem : metadata.getInfosystems()) {
            names.append(' ').append(infosystem.getId());
        }
        System.out.println("Metadata: " + metadata.getDatabases().size() + " databases, " + groups + " groups, "
                + fields + " fields, " + metadata.getInfosystems().size() + " infosystems, "
                + metadata.getGlobalVariables().size() + " global variables, " + metadata.getReferences().size()
                + " references:" + names);
    }
}
