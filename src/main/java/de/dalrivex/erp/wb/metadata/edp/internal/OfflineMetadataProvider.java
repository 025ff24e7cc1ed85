/*
 * Refreshes from the cache file alone by scheduling a ReadMetadataFromFileProgress job with the
 * callback and the cache location; no server is contacted.
 */
package de.dalrivex.erp.wb.metadata.edp.internal;

import de.dalrivex.erp.wb.metadata.edp.IMetadataLoadedCallback;

/**
 * Refreshes the metadata from the cache file alone.
 */
public class OfflineMetadataProvider {

    private IMetadataLoadedCallback callback;
    private String metadataLocation;

    public OfflineMetadataProvider(IMetadataLoadedCallback callback, String metadataLocation) {
        this.callback = callback;
        this.metadataLocation = metadataLocation;
    }

    public void requestRefresh() {
        new ReadMetadataFromFileProgress(callback, metadataLocation).schedule();
    }
}
