/*
 * Name and German name of a key held in a database's or a group's keys list.
 */
package de.dalrivex.erp.wb.metadata.model;

public interface IKey extends ModelObject {

    default String getName() { return value("name"); }

    default void setName(String name) { setValue("name", name); }

    default void setGermanName(String germanName) { setValue("germanName", germanName); }
}
