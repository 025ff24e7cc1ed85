package de.dalrivex.erp.wb.metadata.edp;

import de.dalrivex.erp.wb.metadata.model.IMetadata;

/**
 * Receives the metadata once a job has loaded it.
 */
public interface IMetadataLoadedCallback {

    /**
     * Called with the model the job produced, once that job has finished.
     */
    void metadataRefreshed(IMetadata metadata);
}
