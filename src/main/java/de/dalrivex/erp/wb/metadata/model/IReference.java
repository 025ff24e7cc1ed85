package de.dalrivex.erp.wb.metadata.model;

import org.eclipse.emf.common.util.EList;

/**
 * A reference type with the groups it may point at.
 */
public interface IReference extends ModelObject {

    default String getName() { return value("name"); }

    default void setName(String name) { setValue("name", name); }

    /**
     * Not contained: these point at groups held by the databases, and the file stores them as
     * cross-references.
     */
    default EList<IGroup> getTargets() { return value("targets"); }
}
