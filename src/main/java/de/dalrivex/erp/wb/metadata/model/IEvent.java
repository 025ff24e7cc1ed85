/*
 * Typed accessors for an event's kind, name, method type and registered class, each kept in the
 * EMF feature of the same name. When an XMI file is read, ModelFactory.createFromString turns the
 * stored type text back into an IFieldType.
 */
package de.dalrivex.erp.wb.metadata.model;

/**
 * An event of an infosystem field with the class registered for it.
 */
public interface IEvent extends ModelObject {

    default IFieldType getType() { return value("type"); }

    default void setType(IFieldType type) { setValue("type", type); }

    default String getName() { return value("name"); }

    default void setName(String name) { setValue("name", name); }

    default String getMethodType() { return value("methodType"); }

    default void setMethodType(String methodType) { setValue("methodType", methodType); }

    default String getRegisteredClass() { return value("registeredClass"); }

    default void setRegisteredClass(String registeredClass) { setValue("registeredClass", registeredClass); }
}
