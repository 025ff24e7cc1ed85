package de.dalrivex.erp.wb.metadata.edp.internal;

import de.dalrivex.ceks.jedp.EDPException;
import de.dalrivex.ceks.jedp.EDPMessage;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.wb.metadata.MetadataSetupHelper;
import de.dalrivex.erp.wb.metadata.edp.Activator;
import de.dalrivex.erp.wb.metadata.edp.IMetadataLoadedCallback;
import de.dalrivex.erp.wb.metadata.edp.ISessionWrapper;
import de.dalrivex.erp.wb.metadata.edp.SessionWrapper;
import de.dalrivex.erp.wb.metadata.edp.i18n.Messages;
import de.dalrivex.erp.wb.metadata.model.IDatabase;
import de.dalrivex.erp.wb.metadata.model.IDatabaseField;
import de.dalrivex.erp.wb.metadata.model.IGroup;
import de.dalrivex.erp.wb.metadata.model.IInfosystem;
import de.dalrivex.erp.wb.metadata.model.IInfosystemField;
import de.dalrivex.erp.wb.metadata.model.IMetadata;
import de.dalrivex.erp.wb.metadata.model.IReference;
import de.dalrivex.erp.wb.metadata.model.ModelFactory;
import de.dalrivex.erp.wb.metadata.model.ModelUtils;
import de.dalrivex.tools.connector.edp.exceptions.ConnectionException;
import de.dalrivex.tools.connector.edp.util.ConnectionUtils;
import de.dalrivex.tools.edp.api.EdpApiException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;

/**
 * This class allows to retrieve the Identifiers from the abas system
 * It saves the information in the metadata model.
 * It extends from the Job class to allow dealing with eclipses cancel process.
 */
public class FetchIdentifiersFromDBProgress extends Job {

  private static final Status STATUS_CANCEL =
      new Status(IStatus.CANCEL, Activator.getStaticPluginId(), Messages.FetchIdentifiersFromDBProgress_2);
  public static final String TABLE_SPEC_SEPARATOR = ":"; //$NON-NLS-1$
  public static final String NO_VERSION_ID = "0";
  private EDPSession session;
  IMetadata newMetadata;
  private List<EDPMessage> collectedMessages;
  private Map<String, String> groupsToRefresh;
  private Map<String, String> oldVersionIDs;
  private HashMap<String, IDatabaseField[]> oldFields;
  IMetadata oldMetadata;
  private Map<String, String> infosystemsToRefresh;
  private Map<String, String> oldInfosystemVersionIDs;
  private Map<String, IInfosystemField[]> oldInfosystemFields;
  private SessionManager manager;
  private MetadataSetupHelper metadataSetupHelper;
  private IMetadataLoadedCallback metadataCallback;
  private Status status;
  private boolean sessionNotAvailable = false;

  /**
   * This is the constructor, which creates a new session and gives it to the classes, which have to
   * use the EDPSession.
   * 
   * @param metadataCallback the callback after the metadata has been refreshed.
   * @param oldMetadata the old metadata.
   * @throws ConnectionException
   */
  public FetchIdentifiersFromDBProgress(IMetadataLoadedCallback metadataCallback, IMetadata oldMetadata)
      throws ConnectionException {
    super(Messages.FetchIdentifiersFromDBProgress_0);
    this.manager = new SessionManager();
    this.session = this.getManager().requestEDPSession();
    this.setRule(new FetchIdentifiersFromDBRule());
    this.metadataCallback = metadataCallback;
    this.oldMetadata = oldMetadata;
    this.newMetadata = EcoreUtil.copy(oldMetadata);
    this.metadataSetupHelper = new MetadataSetupHelper();
  }

  /**
   * This is the constructor, which requests a session from the given manager. If no session is
   * available, the job reports an error when it is run.
   * 
   * @param metadataCallback the callback after the metadata has been refreshed.
   * @param oldMetadata the old metadata.
   * @param manager the session manager.
   */
  public FetchIdentifiersFromDBProgress(IMetadataLoadedCallback metadataCallback, IMetadata oldMetadata,
      SessionManager manager) {
    super(Messages.FetchIdentifiersFromDBProgress_0);
    this.manager = manager;
    try {
      this.session = this.getManager().requestEDPSession();
      this.setRule(new FetchIdentifiersFromDBRule());
      this.metadataCallback = metadataCallback;
      this.oldMetadata = oldMetadata;
      this.newMetadata = EcoreUtil.copy(oldMetadata);
      this.metadataSetupHelper = new MetadataSetupHelper();
    } catch (ConnectionException e) {
      this.sessionNotAvailable = true;
    }
  }

  @Override
  /**
   * This method includes all things which are done. It also calls the metadataCallback
   * and releases all connections of the default connection.
   */
  public IStatus run(IProgressMonitor monitor) {
    // The second constructor records a missing session instead of throwing, so the failure is
    // reported here when the job runs.
    if (this.sessionNotAvailable) {
      return new Status(IStatus.ERROR, Activator.getStaticPluginId(), "Session not available!");
    }
    IStatus result = refreshMetadata(new SessionWrapper(this.session), monitor);
    // A broken model, set on cancel, is never handed out; the callback then gets the unchanged old
    // model instead.
    if (this.metadataCallback != null && !this.newMetadata.isBroken()) {
      this.metadataCallback.metadataRefreshed(this.newMetadata);
    } else if (this.metadataCallback != null) {
      this.metadataCallback.metadataRefreshed(this.oldMetadata);
    }
    // Connections are released even when the refresh failed, but a release error replaces the
    // refresh result.
    try {
      ConnectionUtils.getDefaultConnection().releaseAll();
    } catch (ConnectionException e) {
      return new Status(IStatus.ERROR, Activator.getStaticPluginId(), e.getMessage());
    }
    monitor.done();
    return result;
  }

  /**
   * Refreshes the model and stores the result in the new metadata.
   * 
   * @param sessionWrapper the sessionWrapper.
   * @param monitor A monitor for progress information.
   * @return Status object.
   */
  IStatus refreshMetadata(ISessionWrapper sessionWrapper, IProgressMonitor monitor) {
    this.collectedMessages = new ArrayList<EDPMessage>();
    this.groupsToRefresh = new LinkedHashMap<String, String>();
    this.oldVersionIDs = new HashMap<String, String>();
    this.oldFields = new HashMap<String, IDatabaseField[]>();
    this.infosystemsToRefresh = new LinkedHashMap<String, String>();
    this.oldInfosystemVersionIDs = new HashMap<String, String>();
    this.oldInfosystemFields = new HashMap<String, IInfosystemField[]>();

    try {
      // Only a model of the current version is refreshed incrementally; any other version, or no
      // old model at all, makes every group and infosystem be fetched again, since stored fields and
      // version IDs from another model layout are not reused.
      if (this.oldMetadata != null && this.oldMetadata.getModelVersion() == ModelUtils.MODEL_VERSION) {
        this.createDBToDoList(sessionWrapper);
        this.createInfosystemToDoList(sessionWrapper);
      } else {
        this.createFullDBToDoList(sessionWrapper);
        this.createFullInfosystemToDoList(sessionWrapper);
      }
      // The copy made in the constructor is replaced by an empty model here; the old model only
      // supplies the remembered fields and version IDs, and every entry is rebuilt by load.
      this.newMetadata = ModelUtils.emptyMetadataPreSetup();
      // Transient structures must exist before load adds databases, infosystems and references to
      // the new model.
      this.metadataSetupHelper.initTransientStructures(this.newMetadata);
      IStatus load = load(sessionWrapper, monitor);
      // The name index is built last, once databases, infosystems, variables and references are
      // all in place.
      this.metadataSetupHelper.buildNameIndex(this.newMetadata);
      return load;
    } catch (InvalidQueryException e) {
      this.collectedMessages.addAll(e.getErrorMessages());
      this.newMetadata = ModelUtils.emptyMetadataNoVersionKnown();
      this.metadataSetupHelper.initTransientStructures(this.newMetadata);
      return new Status(IStatus.ERROR, Activator.getStaticPluginId(), this.collectedMessages.toString());
    }
  }

  /**
   * Do API calls for filling the tree.
   * 
   * @param sessionWrapper The session wrapper.
   * @param monitor A monitor for progress information.
   * @return Status object.
   */
  private IStatus load(ISessionWrapper sessionWrapper, IProgressMonitor monitor) {
    // The progress is unknown, so worked() only moves an indeterminate bar.
    monitor.beginTask(Messages.FetchIdentifiersFromDBProgress_3, IProgressMonitor.UNKNOWN);
    IStatus loadDatabases = loadDatabases(sessionWrapper, monitor);
    // Cancellation is checked between each stage; a canceled job marks the new model broken so it
    // is not passed to the callback.
    if (monitor.isCanceled()) {
      return jobCanceled();
    }
    IStatus loadInfosystems = loadInfosystems(sessionWrapper, monitor);
    if (monitor.isCanceled()) {
      return jobCanceled();
    }
    IStatus loadGlobalVariables = loadGlobalVariables(sessionWrapper, monitor);
    if (monitor.isCanceled()) {
      return jobCanceled();
    }
    // Name indexes for databases and infosystems are built before references load, as
    // loadReferences looks groups up by ID.
    this.metadataSetupHelper.buildDatabaseNameIndex(this.newMetadata);
    this.metadataSetupHelper.buildInfosystemNameIndex(this.newMetadata);
    monitor.worked(1);

    this.newMetadata.getReferences().addAll(sessionWrapper.loadReferences(this.newMetadata.getGroupsById()));
    this.metadataSetupHelper.buildReferenceNameIndex(this.newMetadata);

    // The result combines the three stage statuses; a failing stage yields an error or warning
    // entry while the others still count.
    return new MultiStatus(Activator.getStaticPluginId(), 1, new IStatus[] {loadDatabases, loadInfosystems,
      loadGlobalVariables}, Messages.FetchIdentifiersFromDBProgress_9, null);
  }

  /**
   * Marks the new model broken so run hands the callback the old model.
   */
  private IStatus jobCanceled() {
    this.newMetadata.setBroken(true);
    return STATUS_CANCEL;
  }

  private IStatus loadGlobalVariables(ISessionWrapper sessionWrapper, IProgressMonitor monitor) {

    try {
      this.newMetadata.getGlobalVariables().addAll(sessionWrapper.loadGlobalVariables());
    } catch (EdpApiException e) {
      // Errors of a whole stage are kept in collectedMessages as well as in the returned status.
      fatalExe(e);
      return new Status(IStatus.ERROR, Activator.getStaticPluginId(), Messages.FetchIdentifiersFromDBProgress_10, e);
    }

    return new Status(IStatus.OK, Activator.getStaticPluginId(), Messages.FetchIdentifiersFromDBProgress_11);

  }

  private IStatus loadInfosystems(ISessionWrapper sessionWrapper, IProgressMonitor monitor) {
    List<IInfosystem> infosystems;
    try {
      infosystems = sessionWrapper.loadInfosystems();
    } catch (InvalidQueryException e) {
      fatalExe(e);
      return new Status(IStatus.ERROR, Activator.getStaticPluginId(), Messages.FetchIdentifiersFromDBProgress_13, e);
    }
    ArrayList<IStatus> subResults = new ArrayList<IStatus>();
    for (IInfosystem infosystem : infosystems) {
      if (monitor.isCanceled()) {
        return jobCanceled();
      }
      String infosystemId = ModelUtils.createInfosystemID(infosystem);
      try {

        // Infosystems on the refresh list get their fields from the server with the newly reported
        // version ID.
        if (this.infosystemsToRefresh.containsKey(infosystemId)) {
          infosystem.setVersionID(this.infosystemsToRefresh.get(infosystemId));

          infosystem.getFields().addAll(
              sessionWrapper.loadInfosystemFields(infosystem.getIdentNo(), infosystem.isCustom()));
        } else {
          // Known, unchanged infosystems reuse the fields remembered from the old model without a
          // query.
          if (this.oldInfosystemVersionIDs.containsKey(infosystemId)) {
            infosystem.setVersionID(this.oldInfosystemVersionIDs.get(infosystemId));
            for (IInfosystemField field : this.oldInfosystemFields.get(infosystemId)) {
              infosystem.getFields().add(field);
            }
          } else {
            infosystem.setVersionID(this.infosystemsToRefresh.get(infosystemId));
            infosystem.getFields().addAll(
                sessionWrapper.loadInfosystemFields(infosystem.getIdentNo(), infosystem.isCustom()));
          }
        }
      } catch (InvalidQueryException e) {
        subResults.add(new Status(IStatus.WARNING, Activator.getStaticPluginId(), MessageFormat.format(
            Messages.FetchIdentifiersFromDBProgress_14, infosystemId), e));
        continue;
      }
      this.newMetadata.getInfosystems().add(infosystem);
    }
    if (subResults.isEmpty()) {
      return new Status(IStatus.OK, Activator.getStaticPluginId(), Messages.FetchIdentifiersFromDBProgress_15);
    } else {
      monitor.worked(1);
      return new MultiStatus(Activator.getStaticPluginId(), 1, subResults.toArray(new IStatus[subResults
          .size()]), Messages.FetchIdentifiersFromDBProgress_16, null);
    }
  }

  private IStatus loadDatabases(ISessionWrapper sessionWrapper, IProgressMonitor monitor) {
    monitor.subTask(Messages.FetchIdentifiersFromDBProgress_loading_databases);
    List<IDatabase> databases;
    try {
      databases = sessionWrapper.loadDatabases();
    } catch (InvalidQueryException e) {
      fatalExe(e);
      return new Status(IStatus.ERROR, Activator.getStaticPluginId(),
          Messages.FetchIdentifiersFromDBProgress_error_loading_databases, e);
    }

    ArrayList<IStatus> statusSubresult = new ArrayList<IStatus>();
    for (IDatabase database : databases) {
      List<IGroup> groups;
      try {
        // The table key is the database number followed by the separator, e.g. database 2 gives
        // "2:".
        database.getKeys().addAll(sessionWrapper.getGroupKeys(database.getNumber() + TABLE_SPEC_SEPARATOR));
      } catch (InvalidQueryException e) {
        statusSubresult.add(new Status(IStatus.WARNING, Activator.getStaticPluginId(), MessageFormat.format(
            Messages.FetchIdentifiersFromDBProgress_error_loading_keys, database.getName(), database.getNumber()), e));
        // A database whose keys or groups fail to load is skipped entirely and is not added to the
        // model.
        continue;
      }
      try {
        groups = sessionWrapper.loadGroups(database);
      } catch (InvalidQueryException e) {
        statusSubresult.add(new Status(IStatus.WARNING, Activator.getStaticPluginId(), MessageFormat.format(
            Messages.FetchIdentifiersFromDBProgress_error_loading_groups, database.getName(), database.getNumber()), e));
        continue;
      }
      for (IGroup group : groups) {
        String groupId = ModelUtils.createGroupID(database.getNumber(), group.getNumber());
        // The group is added before its keys and fields load, so it stays in the database even
        // when those queries fail.
        database.getGroups().add(group);
        try {
          group.getKeys().addAll(sessionWrapper.getGroupKeys(groupId));
        } catch (InvalidQueryException e) {
          handleExe(e);
          statusSubresult.add(new Status(IStatus.WARNING, Activator.getStaticPluginId(), NLS.bind(
              Messages.FetchIdentifiersFromDBProgress_error_loading_keys_for, group.getName(), groupId), e));
          // Without keys the fields of this group are not loaded either.
          continue;
        }
        try {
          // Groups on the refresh list are fetched from the server; all others keep the remembered
          // version ID and fields, and a group unknown to both ends up with no version ID and no
          // fields.
          if (this.groupsToRefresh.containsKey(groupId)) {
            group.setVersionID(this.groupsToRefresh.get(groupId));
            group.getFields().addAll(sessionWrapper.loadGroupFields(groupId));
          } else {
            group.setVersionID(this.oldVersionIDs.get(groupId));
            // Groups first met in this run have no remembered fields, so the lookup can return
            // null.
            if (this.oldFields.get(groupId) != null) {
              for (IDatabaseField field : this.oldFields.get(groupId)) {
                group.getFields().add(field);
              }
            }
          }
        } catch (InvalidQueryException e) {
          handleExe(e);
          statusSubresult.add(new Status(IStatus.WARNING, Activator.getStaticPluginId(), MessageFormat.format(
              Messages.FetchIdentifiersFromDBProgress_error_loading_fields, group.getName(), groupId), e));
        }
      }
      // The ID references cover every group returned for the database, including those whose keys
      // or fields failed.
      this.newMetadata.getReferences().addAll(sessionWrapper.createIDReferences(groups));
      // create a reference for the ids of a given data base
      IReference dbIDreference = ModelFactory.eINSTANCE.createIReference();
      // One reference per database, named "ID" plus the number, e.g. "ID2", targets all of its
      // groups.
      dbIDreference.setName("ID" + database.getNumber());
      dbIDreference.getTargets().addAll(database.getGroups());
      this.newMetadata.getReferences().add(dbIDreference);
      this.newMetadata.getDatabases().add(database);
    }
    // worked is called only when warnings were collected.
    if (statusSubresult.isEmpty()) {
      return new Status(IStatus.OK, Activator.getStaticPluginId(),
          Messages.FetchIdentifiersFromDBProgress_finished_loading_databases);
    } else {
      monitor.worked(1);
      return new MultiStatus(Activator.getStaticPluginId(), 1,
          statusSubresult.toArray(new IStatus[statusSubresult.size()]),
          Messages.FetchIdentifiersFromDBProgress_could_not_load_all_databases, null);
    }
  }

  /**
   * fatal EDP Exception.
   * 
   * @param e
   */
  private void fatalExe(Exception e) {
    // Only an EDPException cause contributes messages; any other cause is ignored here.
    if (e.getCause() instanceof EDPException) {
      EDPException ex = (EDPException) e.getCause();
      this.collectedMessages.addAll(ex.getErrorMessages());
    }
  }

  /**
   * Handles EDP Exception.
   * 
   * @param e
   */
  private void handleExe(EDPException e) {
    this.collectedMessages.addAll(e.getErrorMessages());
  }

  /**
   * This method adds all data bases to the set which will be refreshed.
   * 
   * @throws InvalidQueryException
   */
  private void createFullDBToDoList(ISessionWrapper sessionWrapper) throws InvalidQueryException {
    // A full refresh takes every group the server reports, with its version ID.
    this.groupsToRefresh.putAll(sessionWrapper.getGroups());
  }

  /**
   * This method adds all infosystems to the set which will be refreshed.
   * 
   * @throws InvalidQueryException
   */
  private void createFullInfosystemToDoList(ISessionWrapper sessionWrapper) throws InvalidQueryException {
    this.infosystemsToRefresh.putAll(sessionWrapper.getInfosystems());
  }

  /**
   * Remembers the fields and versions of all known groups and adds the groups newer than the
   * newest known version to the set which will be refreshed.
   * 
   * @throws InvalidQueryException
   */
  private void createDBToDoList(ISessionWrapper sessionWrapper) throws InvalidQueryException {
    // "0" is the start value, so any real version ID compares greater and every group newer than
    // it is fetched.
    String newestVersionID = NO_VERSION_ID;
    for (IDatabase database : this.oldMetadata.getDatabases()) {
      for (IGroup group : database.getGroups()) {
        String versionID = group.getVersionID();
        // Version IDs are compared as strings, not numbers, so the newest one is the lexically
        // greatest; null or empty IDs are skipped and the result stays "0" when no group has an
        // ID.
        if ((versionID != null) && !versionID.isEmpty() && newestVersionID.compareTo(versionID) < 0) {
          newestVersionID = versionID;
        }
        // Fields are copied into an array so they survive after the old model's groups are no
        // longer used.
        this.oldFields.put(group.getId(), group.getFields().toArray(new IDatabaseField[group.getFields().size()]));

        this.oldVersionIDs.put(group.getId(), group.getVersionID());
      }
    }

    // Only groups whose version is newer than the newest known one are fetched again; every other
    // group keeps the fields remembered above.
    this.groupsToRefresh.putAll(sessionWrapper.getNewGroups(newestVersionID));

  }

  /**
   * Remembers the fields and versions of all known infosystems and adds the infosystems newer than
   * the newest known version to the set which will be refreshed.
   * 
   * @throws InvalidQueryException
   */
  private void createInfosystemToDoList(ISessionWrapper sessionWrapper) throws InvalidQueryException {
    String newestVersionID = NO_VERSION_ID;
    for (IInfosystem infosystem : this.oldMetadata.getInfosystems()) {
      String versionID = infosystem.getVersionID();
      // Same lexical comparison as for groups; null or empty version IDs never raise the
      // threshold.
      if ((versionID != null) && !versionID.isEmpty() && newestVersionID.compareTo(versionID) < 0) {
        newestVersionID = versionID;
      }

      this.oldInfosystemFields.put(infosystem.getId(),
          infosystem.getFields().toArray(new IInfosystemField[infosystem.getFields().size()]));

      this.oldInfosystemVersionIDs.put(infosystem.getId(), infosystem.getVersionID());
    }
    // adds all new infosystems
    this.infosystemsToRefresh.putAll(sessionWrapper.getNewInfosystems(newestVersionID));

  }

  @Override
  protected void canceling() {
    setStatus(STATUS_CANCEL);
    // The new model is marked broken, so run hands the callback the old model when it returns.
    this.newMetadata.setBroken(true);
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public SessionManager getManager() {
    return manager;
  }


}
