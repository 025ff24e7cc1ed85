/*
 * Asks the user to confirm a metadata refresh after a connection change and, only on confirmation,
 * has the provider reload from the server, reporting any connection failure.
 */
package de.dalrivex.erp.wb.metadata.edp;

import de.dalrivex.erp.wb.metadata.api.IMetadataProvider;
import de.dalrivex.erp.wb.metadata.edp.i18n.Messages;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class MetadataRefreshHelper {

	public void requestRefresh(final IMetadataProvider metadataProvider) {
		// Display.getCurrent() is null off the SWT UI thread, so callers must run this on the UI
		// thread.
		boolean result = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
				Messages.metadata_provider_connection_changed_title,
				Messages.metadata_provider_connection_changed_message);
		if (result) {
			try {
				requestRefreshFromServer(metadataProvider);
			} catch (ConnectionException e) {
				// The failure is logged first, then shown to the user with the exception message
				// as dialog text.
				Activator.logError(e.getMessage(), e);
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						Messages.metadata_provider_connection_error_title, e.getMessage());
			}
		}
	}

	private void requestRefreshFromServer(IMetadataProvider metadataProvider) throws ConnectionException {
		metadataProvider.requestRefreshFromServer();
	}

}
