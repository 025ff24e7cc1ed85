package de.dalrivex.erp.wb.metadata.api;

import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;

/**
 * Provides the metadata of an ERP system and tells registered listeners when it is refreshed.
 */
public interface IMetadataProvider {

    IMetadata getCachedMetadata();

    void registerRefreshListener(IMetadataRefreshListener listener);

    void removeRefreshListener(IMetadataRefreshListener listener);

    boolean isRegistered(IMetadataRefreshListener listener);

    /**
     * Reloads from the ERP server, then tells the registered listeners.
     */
    void requestRefreshFromServer() throws ConnectionException;

    /**
     * Reloads from the cache file alone, without the server.
     */
    void requestRefreshFromCache();
}
