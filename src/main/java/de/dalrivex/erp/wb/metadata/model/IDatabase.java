/*
 * Typed accessors for a database, each reading or writing the EMF feature of the same name through
 * ModelObject. keys and groups are containment lists, and adding a group to groups also sets that
 * group's database back link.
 */
package de.dalrivex.erp.wb.metadata.model;

import org.eclipse.emf.common.util.EList;

public interface IDatabase extends ModelObject {

    default String getName() { return value("name"); }

    default void setName(String name) { setValue("name", name); }

    default void setClassName(String className) { setValue("className", className); }

    default int getNumber() { return value("number"); }

    default void setNumber(int number) { setValue("number", number); }

    default void setCustom(boolean custom) { setValue("custom", custom); }

    default void setConfigured(boolean configured) { setValue("configured", configured); }

    default EList<IKey> getKeys() { return value("keys"); }

    default EList<IGroup> getGroups() { return value("groups"); }
}
