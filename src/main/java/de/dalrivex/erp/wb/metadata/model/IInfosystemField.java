/*
 * Typed accessors for a field of an infosystem: names, description, ERP type, table flag, primary
 * name and the contained list of events registered on it. Of the single values, only name and ERP
 * type can be read back through this interface.
 */
package de.dalrivex.erp.wb.metadata.model;

import org.eclipse.emf.common.util.EList;

public interface IInfosystemField extends ModelObject {

    default String getName() { return value("name"); }

    default void setName(String name) { setValue("name", name); }

    default void setGermanName(String germanName) { setValue("germanName", germanName); }

    default void setDescription(String description) { setValue("description", description); }

    default String getERPType() { return value("erpType"); }

    default void setERPType(String erpType) { setValue("erpType", erpType); }

    default void setTable(boolean table) { setValue("table", table); }

    default void setPrimaryName(String primaryName) { setValue("primaryName", primaryName); }

    default EList<IEvent> getEvents() { return value("events"); }
}
