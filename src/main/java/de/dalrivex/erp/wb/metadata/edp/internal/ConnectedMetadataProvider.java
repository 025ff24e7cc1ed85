package de.dalrivex.erp.wb.metadata.edp.internal;

import de.dalrivex.erp.wb.metadata.edp.IMetadataLoadedCallback;
import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Refreshes the metadata from the ERP server against the cached model, saves the result to the
 * cache file and then hands it to the callback.
 */
public class ConnectedMetadataProvider implements IMetadataLoadedCallback {

    private IMetadataLoadedCallback callback;
    private String metadataLocation;

    public ConnectedMetadataProvider(IMetadataLoadedCallback callback, String metadataLocation) {
        this.callback = callback;
        this.metadataLocation = metadataLocation;
    }

    /**
     * The cache file is read right here on the calling thread, so the old model exists before the
     * fetch job is scheduled. Only the fetch and the save run as jobs.
     */
    public void requestRefresh() throws ConnectionException {
        // The reader has no callback: it only loads the file for use here.
        ReadMetadataFromFileProgress reader = new ReadMetadataFromFileProgress(null, metadataLocation);
        reader.run(new NullProgressMonitor());
        IMetadata oldMetadata = reader.getMetadata();
        new FetchIdentifiersFromDBProgress(this, oldMetadata).schedule();
    }

    /**
     * Called after the fetch. The save job hands the model to the outer callback.
     */
    @Override
    public void metadataRefreshed(IMetadata metadata) {
        new SaveMetadataToFileProgress(callback, metadata, metadataLocation).schedule();
    }
}
