/*
 * Typed accessors for a database group: name, class name, number, version ID, keys, fields and the
 * database that holds it. The ID is computed on each call from the database's number and this
 * group's number.
 */
package de.dalrivex.erp.wb.metadata.model;

import org.eclipse.emf.common.util.EList;

public interface IGroup extends ModelObject {

    /** "{database number}:{group number}", see {@link ModelUtils#createGroupID(int, int)}. */
    default String getId() { return ModelUtils.createGroupID(getDatabase().getNumber(), getNumber()); }

    default String getName() { return value("name"); }

    default void setName(String name) { setValue("name", name); }

    default void setClassName(String className) { setValue("className", className); }

    /**
     * Unboxes an EInt feature, which reads as 0 while unset, giving IDs such as "3:0".
     */
    default int getNumber() { return value("number"); }

    default void setNumber(int number) { setValue("number", number); }

    default String getVersionID() { return value("versionID"); }

    default void setVersionID(String versionID) { setValue("versionID", versionID); }

    /** The database holding this group: the opposite of {@link IDatabase#getGroups()}. */
    default IDatabase getDatabase() { return value("database"); }

    /**
     * Because database is the opposite of the database's groups list, setting it also moves the
     * group into that list. Because it is transient, it is not written to XMI.
     */
    default void setDatabase(IDatabase database) { setValue("database", database); }

    default EList<IKey> getKeys() { return value("keys"); }

    default EList<IDatabaseField> getFields() { return value("fields"); }
}
