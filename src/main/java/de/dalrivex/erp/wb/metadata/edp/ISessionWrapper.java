/*
 * Declares how the metadata model is read from an ERP session: maps for groups and infosystems,
 * lists of databases, groups, infosystems and global variables, the keys and fields of one group
 * or infosystem, and the references. Most loaders declare InvalidQueryException. The exceptions
 * are loadGlobalVariables, which declares EdpApiException, and the two reference methods, which
 * declare no checked exception.
 */
package de.dalrivex.erp.wb.metadata.edp;

import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.wb.metadata.model.IDatabase;
import de.dalrivex.erp.wb.metadata.model.IDatabaseField;
import de.dalrivex.erp.wb.metadata.model.IGlobalVariable;
import de.dalrivex.erp.wb.metadata.model.IGroup;
import de.dalrivex.erp.wb.metadata.model.IInfosystem;
import de.dalrivex.erp.wb.metadata.model.IInfosystemField;
import de.dalrivex.erp.wb.metadata.model.IKey;
import de.dalrivex.erp.wb.metadata.model.IReference;
import de.dalrivex.tools.edp.api.EdpApiException;

import java.util.List;
import java.util.Map;

/**
 * Loads single or bunches of metadata from an ERP system.
 */
public interface ISessionWrapper {

    /**
     * Unlike getGroups, this takes a version ID; getNewInfosystems and getInfosystems differ in
     * the same way.
     */
    Map<String, String> getNewGroups(String newestVersionID) throws InvalidQueryException;

    Map<String, String> getGroups() throws InvalidQueryException;

    Map<String, String> getNewInfosystems(String newestVersionID) throws InvalidQueryException;

    Map<String, String> getInfosystems() throws InvalidQueryException;

    List<IKey> getGroupKeys(String groupID) throws InvalidQueryException;

    List<IDatabase> loadDatabases() throws InvalidQueryException;

    List<IGlobalVariable> loadGlobalVariables() throws EdpApiException;

    List<IGroup> loadGroups(IDatabase database) throws InvalidQueryException;

    List<IDatabaseField> loadGroupFields(String groupID) throws InvalidQueryException;

    List<IInfosystem> loadInfosystems() throws InvalidQueryException;

    List<IInfosystemField> loadInfosystemFields(String identNo, boolean isCustom) throws InvalidQueryException;

    /**
     * Its argument has the same type as IMetadata.getGroupsById.
     */
    List<IReference> loadReferences(Map<String, IGroup> groupByIDIndex);

    List<IReference> createIDReferences(List<IGroup> groups);
}
