/*
 * Typed accessors for a field of a database group, each stored in the EMF feature of the same
 * name. Only the name can be read through this interface. German name, description, ERP type,
 * primary name and the table, alias and skip flags can only be set here.
 */
package de.dalrivex.erp.wb.metadata.model;

public interface IDatabaseField extends ModelObject {

    default String getName() { return value("name"); }

    default void setName(String name) { setValue("name", name); }

    default void setGermanName(String germanName) { setValue("germanName", germanName); }

    default void setDescription(String description) { setValue("description", description); }

    default void setERPType(String erpType) { setValue("erpType", erpType); }

    default void setTable(boolean table) { setValue("table", table); }

    default void setAlias(boolean alias) { setValue("alias", alias); }

    default void setSkip(boolean skip) { setValue("skip", skip); }

    default void setPrimaryName(String primaryName) { setValue("primaryName", primaryName); }
}
