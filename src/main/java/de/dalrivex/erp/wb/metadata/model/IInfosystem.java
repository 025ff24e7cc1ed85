/*
 * Typed accessors for an infosystem: search word, working directory, class name, description,
 * custom flag, ident number, version ID and its fields, each in the EMF feature of the same name.
 * The ID is computed on each call from the working directory and search word, so changing either
 * changes the ID. The IMetadata index keeps the old key until it is rebuilt.
 */
package de.dalrivex.erp.wb.metadata.model;

import org.eclipse.emf.common.util.EList;

public interface IInfosystem extends ModelObject {

    /** "{working dir}/{search word}", see {@link ModelUtils#createInfosystemID(IInfosystem)}. */
    default String getId() { return ModelUtils.createInfosystemID(this); }

    /**
     * createInfosystemID trims both parts, so working dir " A " and search word "b " give "A/b".
     */
    default String getSearchWord() { return value("searchWord"); }

    default void setSearchWord(String searchWord) { setValue("searchWord", searchWord); }

    default String getWorkingDir() { return value("workingDir"); }

    default void setWorkingDir(String workingDir) { setValue("workingDir", workingDir); }

    default void setClassName(String className) { setValue("className", className); }

    default void setDescription(String description) { setValue("description", description); }

    default boolean isCustom() { return value("custom"); }

    default void setCustom(boolean custom) { setValue("custom", custom); }

    default String getIdentNo() { return value("identNo"); }

    default void setIdentNo(String identNo) { setValue("identNo", identNo); }

    default String getVersionID() { return value("versionID"); }

    default void setVersionID(String versionID) { setValue("versionID", versionID); }

    default EList<IInfosystemField> getFields() { return value("fields"); }
}
