/*
 * Builds the in-memory lookup maps that an IMetadata holds beside its saved features: groups by
 * "database:group" ID, infosystems by working-dir/search-word ID, and references by name.
 * buildNameIndex runs the three builders. Each builder clears its own map before walking the
 * model, so a rebuild never leaves stale entries.
 */
package de.dalrivex.erp.wb.metadata;

import de.dalrivex.erp.wb.metadata.model.IDatabase;
import de.dalrivex.erp.wb.metadata.model.IGroup;
import de.dalrivex.erp.wb.metadata.model.IInfosystem;
import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.erp.wb.metadata.model.IReference;

/**
 * Builds the transient indexes of a metadata model, which are never saved.
 */
public class MetadataSetupHelper {

    /**
     * Only empties the three maps; nothing is indexed until buildNameIndex runs.
     */
    public void initTransientStructures(IMetadata metadata) {
        metadata.getGroupsById().clear();
        metadata.getInfosystemsById().clear();
        metadata.getReferencesByName().clear();
    }

    public void buildNameIndex(IMetadata metadata) {
        buildDatabaseNameIndex(metadata);
        buildInfosystemNameIndex(metadata);
        buildReferenceNameIndex(metadata);
    }

    public void buildDatabaseNameIndex(IMetadata metadata) {
        metadata.getGroupsById().clear();
        for (IDatabase database : metadata.getDatabases()) {
            for (IGroup group : database.getGroups()) {
                // The key comes from the group's back link to its database, which EMF sets when
                // the group is in that database's groups list. If two groups have the same ID, the
                // one seen last stays in the map.
                metadata.getGroupsById().put(group.getId(), group);
            }
        }
    }

    public void buildInfosystemNameIndex(IMetadata metadata) {
        metadata.getInfosystemsById().clear();
        for (IInfosystem infosystem : metadata.getInfosystems()) {
            metadata.getInfosystemsById().put(infosystem.getId(), infosystem);
        }
    }

    public void buildReferenceNameIndex(IMetadata metadata) {
        metadata.getReferencesByName().clear();
        for (IReference reference : metadata.getReferences()) {
            metadata.getReferencesByName().put(reference.getName(), reference);
        }
    }
}
