package de.dalrivex.erp.wb.metadata.edp.internal;

import de.dalrivex.erp.wb.metadata.edp.Activator;
import de.dalrivex.erp.wb.metadata.edp.IMetadataLoadedCallback;
import de.dalrivex.erp.wb.metadata.edp.i18n.Messages;
import de.dalrivex.erp.wb.metadata.io.MetadataFileIO;
import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.erp.wb.metadata.model.ModelUtils;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Eclipse job that loads the metadata cache from a file and hands the result to an optional
 * callback.
 */
public class ReadMetadataFromFileProgress extends Job {
    private IMetadataLoadedCallback metadataCallback = null;
    private IMetadata metadata;
    private String metadataFilePath;

    public ReadMetadataFromFileProgress(IMetadataLoadedCallback metadataProvider, String metadataFilePath) {
        super(Messages.LoadIdentifiersFromDiscProgress_loading_metadata_cache);
        metadataCallback = metadataProvider;
        this.metadataFilePath = metadataFilePath;
    }

    @Override
    public IStatus run(IProgressMonitor monitor) {
        // Four units are announced but none are reported as worked.
        monitor.beginTask(Messages.LoadIdentifiersFromDiscProgress_load_identifiers, 4);
        // Never null from here: every failure path in readFromFile yields an empty model instead.
        // Stored before the callback fires, so getMetadata returns the same object the callback
        // received.
        setMetadata(readFromFile(metadataFilePath));
        if (metadataCallback != null) {
            metadataCallback.metadataRefreshed(getMetadata());
        }
        // Always reports OK, even when the cache was broken, outdated or unreadable; such failures
        // show only in the log and as empty metadata.
        return new Status(IStatus.OK, Activator.getPluginId(),
                Messages.LoadIdentifiersFromDiscProgress_finished);
    }

    /**
     * Reads the metadata from disk and checks its version number.
     *
     * @param location the location of the metadata file
     * @return the metadata if found and valid, an empty metadata model otherwise.
     */
    private IMetadata readFromFile(String location) {
        MetadataFileIO reader = new MetadataFileIO();
        try {
            IMetadata result = reader.readMetadataFromFile(location);
            if (result.isBroken()) {
                Activator.logError("Cache is broken!");
                return ModelUtils.emptyMetadataNoVersionKnown();
            }
            // Only the current model version is accepted; a cache in any other version is discarded
            // rather than migrated.
            if (result.getModelVersion() != ModelUtils.MODEL_VERSION) {
                Activator.logError(NLS.bind(
                        "Cache has old model version: expected {0} but found {1}.", Integer.valueOf(ModelUtils.MODEL_VERSION), Integer.valueOf(result.getModelVersion())));
                return ModelUtils.emptyMetadataNoVersionKnown();
            }
            return result;
        } catch (IOException e) {
            Activator.logError("Cache file io problems!", e);
            return ModelUtils.emptyMetadataNoVersionKnown();
        }
    }

    public IMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(IMetadata metadata) {
        this.metadata = metadata;
    }
}
