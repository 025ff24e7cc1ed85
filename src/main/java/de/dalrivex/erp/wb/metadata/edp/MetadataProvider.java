/*
 * Keeps the most recently loaded metadata and tells registered listeners when it changes. A
 * refresh starts either from the server, which needs a default connection and then hands off to a
 * connected loader, or from a local XMI file through an offline loader. Both loaders are given
 * this object as their callback, and results come back through metadataRefreshed, which replaces
 * the cache before notifying listeners. The file location comes from a system property when set,
 * otherwise metadata.xmi in the workspace root.
 */
package de.dalrivex.erp.wb.metadata.edp;

import de.dalrivex.erp.wb.metadata.api.IMetadataProvider;
import de.dalrivex.erp.wb.metadata.api.IMetadataRefreshListener;
import de.dalrivex.erp.wb.metadata.edp.internal.ConnectedMetadataProvider;
import de.dalrivex.erp.wb.metadata.edp.internal.OfflineMetadataProvider;
import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.tools.connector.edp.core.Connection;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.resources.ResourcesPlugin;

public class MetadataProvider implements IMetadataProvider, IMetadataLoadedCallback {

    /**
     * To use a file for the metadata provide the absolute path to the classpath as a system property. E.g.
     * -Dabas.workbench.metadata.location="FILEPATH"
     */
    private static final String PROPERTY_KEY_METADATA_LOCATION = "abas.workbench.metadata.location";
    /**
     * Stays null until the first metadataRefreshed call, so getCachedMetadata returns null before
     * any refresh completes.
     */
    private IMetadata cachedMetadata = null;
    /**
     * Being a set, registering the same listener twice keeps one entry, so it is notified once per
     * refresh.
     */
    private Collection<IMetadataRefreshListener> refreshListeners;

    public MetadataProvider() {
        this.refreshListeners = new HashSet<IMetadataRefreshListener>();
    }

    @Override
    public IMetadata getCachedMetadata() {
        return cachedMetadata;
    }

    @Override
    public void registerRefreshListener(IMetadataRefreshListener listener) {
        this.refreshListeners.add(listener);
    }

    @Override
    public void removeRefreshListener(IMetadataRefreshListener listener) {
        this.refreshListeners.remove(listener);
    }

    @Override
    public boolean isRegistered(IMetadataRefreshListener listener) {
        return this.refreshListeners.contains(listener);
    }

    @Override
    public void metadataRefreshed(IMetadata metadata) {
        // The cache is replaced before listeners run, so a listener calling getCachedMetadata
        // inside refreshed sees the new metadata.
        this.cachedMetadata = metadata;

        for (IMetadataRefreshListener refreshListener : refreshListeners) {
            refreshListener.refreshed(this);
        }
    }

    /**
     * Fetches the data from the BusinessServer.
     * 
     * @throws ConnectionException
     *             the workbench is not connected to the server. No connection is available.
     */
    @Override
    public void requestRefreshFromServer() throws ConnectionException {
        Connection connection = ConnectionUtils.getDefaultConnection();
        // Checked before any loader is built; without a default connection nothing is loaded and
        // the cache keeps its current value.
        if (connection == null) {
            throw new ConnectionException("No default connection found!",
                    null);
        }

        String metadataLocation = getMetadataLocation();

        ConnectedMetadataProvider provider = new ConnectedMetadataProvider(this, metadataLocation);
        provider.requestRefresh();
    }

    public String getMetadataLocation() {
        String metadataLocation;

        // With the property unset and a workspace root at /ws, the result is /ws/metadata.xmi.
        if (System.getProperty(PROPERTY_KEY_METADATA_LOCATION) != null) {
            metadataLocation = System.getProperty(PROPERTY_KEY_METADATA_LOCATION);
        } else {
            metadataLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getPath() + "/metadata.xmi";
        }
        return metadataLocation;
    }

    /**
     * Loads the metadata from the extracted xmi-File.
     */
    @Override
    public void requestRefreshFromCache() {
        // Same location rule as getMetadataLocation, computed inline: the default path is built
        // first and replaced only when the property is set.
        String metadataLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile().getPath() + "/metadata.xmi";

        if (System.getProperty(PROPERTY_KEY_METADATA_LOCATION) != null) {
            metadataLocation = System.getProperty(PROPERTY_KEY_METADATA_LOCATION);
        }

        OfflineMetadataProvider provider = new OfflineMetadataProvider(this, metadataLocation);
        provider.requestRefresh();
    }
}
