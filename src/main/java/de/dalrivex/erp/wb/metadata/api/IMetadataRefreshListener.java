package de.dalrivex.erp.wb.metadata.api;

/**
 * Told by an {@link IMetadataProvider} that its metadata has been refreshed.
 */
public interface IMetadataRefreshListener {

    /**
     * The provider is passed in so that one listener can serve several providers.
     */
    void refreshed(IMetadataProvider provider);
}
