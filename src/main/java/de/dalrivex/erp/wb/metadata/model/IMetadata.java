package de.dalrivex.erp.wb.metadata.model;

import java.util.Map;

import org.eclipse.emf.common.util.EList;

/**
 * The root of the metadata model: the databases, infosystems, global variables and references of an
 * ERP system.
 */
public interface IMetadata extends ModelObject {

    /**
     * Only features are saved. The index maps below are plain fields, so after a load they stay
     * empty until MetadataSetupHelper builds them.
     */
    default EList<IDatabase> getDatabases() { return value("databases"); }

    default EList<IInfosystem> getInfosystems() { return value("infosystems"); }

    default EList<IGlobalVariable> getGlobalVariables() { return value("globalVariables"); }

    default EList<IReference> getReferences() { return value("references"); }

    /**
     * An unset version reads as 0. That never equals MODEL_VERSION (7), which is how
     * emptyMetadataNoVersionKnown stands for an unknown version.
     */
    default int getModelVersion() { return value("modelVersion"); }

    default void setModelVersion(int modelVersion) { setValue("modelVersion", modelVersion); }

    default boolean isBroken() { return value("broken"); }

    default void setBroken(boolean broken) { setValue("broken", broken); }

    /** Transient index of every database's groups by {@link IGroup#getId()}. */
    Map<String, IGroup> getGroupsById();

    /** Transient index of the infosystems by {@link IInfosystem#getId()}. */
    Map<String, IInfosystem> getInfosystemsById();

    /** Transient index of the references by name. */
    Map<String, IReference> getReferencesByName();
}
