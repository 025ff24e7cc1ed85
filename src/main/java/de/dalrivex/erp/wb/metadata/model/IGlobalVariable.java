/*
 * Typed accessors for a global variable: names, prefix, ERP type, description and the
 * buffer-related and array flags, each kept in the EMF feature of the same name. ERP type and
 * description can be set but not read through this interface.
 */
package de.dalrivex.erp.wb.metadata.model;

public interface IGlobalVariable extends ModelObject {

    default String getName() { return value("name"); }

    default void setName(String name) { setValue("name", name); }

    default String getGermanName() { return value("germanName"); }

    default void setGermanName(String germanName) { setValue("germanName", germanName); }

    default String getPrefix() { return value("prefix"); }

    default void setPrefix(String prefix) { setValue("prefix", prefix); }

    default void setERPType(String erpType) { setValue("erpType", erpType); }

    default void setDescription(String description) { setValue("description", description); }

    /**
     * Unboxes an EBoolean feature, which reads as false while unset.
     */
    default boolean isBufferRelated() { return value("bufferRelated"); }

    default void setBufferRelated(boolean bufferRelated) { setValue("bufferRelated", bufferRelated); }

    default boolean isArray() { return value("array"); }

    default void setArray(boolean array) { setValue("array", array); }
}
