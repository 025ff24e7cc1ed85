/*
 * Runs as an Eclipse background job that writes a supplied metadata model to a file path and, only
 * after the write succeeds, passes that same model to the optional callback. A write failure is
 * logged and returned as an ERROR status, with the callback skipped.
 */
package de.dalrivex.erp.wb.metadata.edp.internal;

import de.dalrivex.erp.wb.metadata.edp.Activator;
import de.dalrivex.erp.wb.metadata.edp.IMetadataLoadedCallback;
import de.dalrivex.erp.wb.metadata.edp.i18n.Messages;
import de.dalrivex.erp.wb.metadata.io.MetadataFileIO;
import de.dalrivex.erp.wb.metadata.model.IMetadata;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SaveMetadataToFileProgress extends Job {
	
	private IMetadataLoadedCallback metadataCallback;
	private String metadataFilePath;	
	private IMetadata metadata;	

	public SaveMetadataToFileProgress(IMetadataLoadedCallback metadataProvider, IMetadata metadata, String metadataFilePath) {
		super(Messages.SaveIdentifiersToDiscProgress_0);
		this.metadataCallback = metadataProvider;
		this.metadata = metadata;	
		this.metadataFilePath = metadataFilePath;
	}

	protected IStatus run(IProgressMonitor monitor) {
		MetadataFileIO metadataFileIO = new MetadataFileIO();
		try {
			metadataFileIO.saveMetadataToFile(metadataFilePath, metadata);
			if (metadataCallback != null) {
				metadataCallback.metadataRefreshed(metadata);
			} 				
			return new Status(IStatus.OK, Activator.getPluginId(), Messages.SaveIdentifiersToDiscProgress_1);
		} catch (IOException e) {
			Activator.logError(e.getMessage(), e);
			return new Status(IStatus.ERROR, Activator.getPluginId(), e.getMessage());
		}
	}
	
	@Override
	protected void canceling() {
		// Flags the model broken on cancellation; ReadMetadataFromFileProgress discards any model
		// whose broken flag is set and falls back to an empty one.
		metadata.setBroken(true);
		super.canceling();
	}
}
