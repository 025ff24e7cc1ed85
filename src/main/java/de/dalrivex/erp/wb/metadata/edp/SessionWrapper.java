package de.dalrivex.erp.wb.metadata.edp;

import de.dalrivex.ceks.jedp.ConnectionLostException;
import de.dalrivex.ceks.jedp.EDPEKSArtInfo;
import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.ceks.jedp.StandardEDPSelection;
import de.dalrivex.ceks.jedp.StandardEDPSelectionCriteria;
import de.dalrivex.erp.wb.metadata.model.IDatabase;
import de.dalrivex.erp.wb.metadata.model.IDatabaseField;
import de.dalrivex.erp.wb.metadata.model.IEvent;
import de.dalrivex.erp.wb.metadata.model.IFieldType;
import de.dalrivex.erp.wb.metadata.model.IGlobalVariable;
import de.dalrivex.erp.wb.metadata.model.IGroup;
import de.dalrivex.erp.wb.metadata.model.IInfosystem;
import de.dalrivex.erp.wb.metadata.model.IInfosystemField;
import de.dalrivex.erp.wb.metadata.model.IKey;
import de.dalrivex.erp.wb.metadata.model.IReference;
import de.dalrivex.erp.wb.metadata.model.ModelFactory;
import de.dalrivex.erp.wb.metadata.model.events.EventMethodType;
import de.dalrivex.erp.wb.metadata.util.MetadataChecker;
import de.dalrivex.tools.edp.api.EDPUtils;
import de.dalrivex.tools.edp.api.EdpApiException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper around an EDPSession. The single responsibility of this class is to provide methods for loading single or bunches of metadata
 * from an erp system.
 */
public class SessionWrapper implements ISessionWrapper {

    private static final String MEANING_PREFIX_ARRAY = "Array";

    private EDPSession session;

    // EDPQuery Table names
    private static final String INFOSYSTEM_TABLE = "65:1";
    private static final String VARTAB_TABLE = "12:26";
    private static final String TEXT_TABLE = "v-13-00";

    // Field Table 65:1 (Infosystem)
    private static final String FIELD_WORKING_DIR = "arb";
    private static final String FIELD_SEARCHWORD = "such";

    // Field Table 12:26 (global Variables)
    private static final String FIELD_GROUP_NUMBER = "vgr";
    private static final String FIELD_DATABASE_NUMBER = "vdn";
    private static final String FIELD_VERSIONN = "versionn";

    // ERP-Variable for Boolean values
    private static final String ERP_BOOLEAN_TRUE = "1";

    /**
     * MessageFormat fills {0} with the newest known version, so only records matching that
     * selection come back.
     */
    private static final String SEL_VERSIONN = "versionn={0}!!";
    private static final String BOOLEAN_FALSE = "0";

    private static final String REFERENCE_PREFIX = "VP";

    // Variable fields
    private static final String FIELD_VARIABLE_NAME_ENGLISH = "venglname";
    private static final String FIELD_VARIABLE_NAME_GERMAN = "vname";
    private static final String FIELD_VARIABLE_TYPE = "vitf";
    private static final String FIELD_VARIABLE_IN_TABLE = "vkt";
    private static final String FIELD_VARIABLE_MEANING = "vbeds";
    private static final String FIELD_NUMBER = "nummer";

    // Event fields
    private static final String FIELD_FIELD_FILL_EFOP = "feldfuell";
    private static final String FIELD_FIELD_VALIDATION_EFOP = "feldpruef";
    private static final String FIELD_FIELD_EXIT_EFOP = "feldaus";
    private static final String FIELD_BUTTON_BEFORE_EFOP = "buttonvor";
    private static final String FIELD_BUTTON_AFTER_EFOP = "buttonnach";

    public SessionWrapper(EDPSession session) {
        this.session = session;
    }

    protected EDPSession getSession() {
        return session;
    }

    /**
     * Loads all groups with an version number newer than the given <code>newestVersionID</code>
     * 
     * @param newestVersionID
     * @return Map containing group as a key and it's associated version number (<code>versionn</code> field) as a value. Key: {database
     *         number}:{group number} Value: an integer for the version number defaulting to 0 if not defined
     * @throws InvalidQueryException
     */
    @Override
    public Map<String, String> getNewGroups(String newestVersionID) throws InvalidQueryException {
        return getGroups(MessageFormat.format(SEL_VERSIONN, newestVersionID));
    }
    
    @Override
    public Map<String, String> getGroups() throws InvalidQueryException {
        // An empty selection applies no version filter and returns every group.
        return getGroups("");
    }
    
    @Override
    public Map<String, String> getNewInfosystems(String newestVersionID) throws InvalidQueryException {
        return getInfosystems(MessageFormat.format(SEL_VERSIONN, newestVersionID));
    }
    
    @Override
    public Map<String, String> getInfosystems() throws InvalidQueryException {
        return getInfosystems("");
    }

    /**
     * Loads all groups matching the given selection string.
     * 
     * @param sel
     * @return Map containing group as a key and it's associated version number (<code>versionn</code> field) as a value. Key: {database
     *         number}:{group number} Value: an integer for the version number defaulting to 0 if not defined
     * @throws InvalidQueryException
     */
    private Map<String, String> getGroups(String sel) throws InvalidQueryException, ConnectionLostException {
        Map<String, String> result = new HashMap<String, String>();
        if (getSession() == null) {
            return result;
        }

        final EDPQuery query = getSession().createQuery();
        query.startQuery(
                VARTAB_TABLE,
                null,
                sel,
                new String[] { FIELD_DATABASE_NUMBER, FIELD_GROUP_NUMBER, FIELD_VERSIONN });

        while (query.getNextRecord()) {
            // Parentheses are stripped from the database number so that a value such as "(12)"
            // yields the key "12:26", the same shape used by the group ID references.
            String dbNo = query.getField(FIELD_DATABASE_NUMBER).trim().replaceAll("\\(", "").replaceAll("\\)", "");
            String grpNo = query.getField(FIELD_GROUP_NUMBER).trim();
            String versionID = query.getField(FIELD_VERSIONN);
            // A later record with the same database and group number overwrites the earlier one,
            // so each key keeps only the last version seen.
            result.put(dbNo + ":" + grpNo, versionID);
        }
        return result;
    }
    
    private Map<String, String> getInfosystems(String sel) throws InvalidQueryException {
        Map<String, String> result = new HashMap<String, String>();
        if (getSession() == null) {
            return result;
        }

        final EDPQuery query = getSession().createQuery();
        query.startQuery(
                INFOSYSTEM_TABLE,
                null,
                sel,
                new String[] { FIELD_WORKING_DIR, FIELD_SEARCHWORD, FIELD_VERSIONN });

        while (query.getNextRecord()) {
            String workingDirectory = query.getField(FIELD_WORKING_DIR).trim();
            String searchWord = query.getField(FIELD_SEARCHWORD).trim();
            String versionID = query.getField(FIELD_VERSIONN);
            // Key shape is "{working directory}/{search word}", both trimmed; the version value is
            // kept untrimmed.
            result.put(workingDirectory + "/" + searchWord, versionID);
        }
        return result;
    }

    /**
     * Loads the key names for a group
     * 
     * @param groupID
     * @return List containing the German name and the ERP name of each key of a group
     * @throws InvalidQueryException
     */
    @Override
    public List<IKey> getGroupKeys(String groupID) throws InvalidQueryException {
        List<IKey> result = new ArrayList<IKey>();
        if (getSession() == null) {
            return result;
        }

        final EDPQuery query = getSession().createQuery();
        // A failing key query is not reported; the keys loaded so far are returned.
        try {
            query.getKeyNames(groupID);
            while (query.getNextRecord()) {
                IKey key = ModelFactory.eINSTANCE.createIKey();
                key.setGermanName(query.getField(1));
                key.setName(query.getField(17));
                result.add(key);
            }
            // A failed key query jumps to the catch, so the caller cannot tell a partial list from
            // a complete one.
            return result;
        } catch (InvalidQueryException e) {
        }
        return result;

    }

    /**
     * Loads all databases (installed or not)
     * 
     * @return
     * @throws InvalidQueryException
     */
    @Override
    public List<IDatabase> loadDatabases() throws InvalidQueryException {
        List<IDatabase> result = new ArrayList<IDatabase>();
        if (getSession() == null) {
            return result;
        }

        final EDPQuery query = getSession().createQuery();
        query.getDatabaseNames();
        while (query.getNextRecord()) {
            IDatabase database = ModelFactory.eINSTANCE.createIDatabase();
            database.setName(query.getField(1));
            database.setClassName(query.getField(6));
            // A non-numeric or empty value throws NumberFormatException, which aborts the whole
            // load.
            database.setNumber(Integer.valueOf(query.getField(2)));
            database.setCustom(convertToBoolean(query.getField(5)));
            database.setConfigured(convertToBoolean(query.getField(7)));
            result.add(database);
        }

        return result;
    }

    /**
     * Loads all global Abas-variables
     * 
     * @return
     * @throws EdpApiException
     */
    @Override
    public List<IGlobalVariable> loadGlobalVariables() throws EdpApiException {
        List<IGlobalVariable> variables = new ArrayList<IGlobalVariable>();

        if (getSession() == null) {
            return variables;
        }

        final EDPQuery query = getSession().createQuery();
        StandardEDPSelection selection = new StandardEDPSelection(VARTAB_TABLE);
        StandardEDPSelectionCriteria standardEDPSelectionCriteria = new StandardEDPSelectionCriteria("such==" + TEXT_TABLE);
        standardEDPSelectionCriteria.setByRows(true);
        selection.setCriteria(standardEDPSelectionCriteria);
        String[] fields = { FIELD_VARIABLE_NAME_GERMAN, FIELD_VARIABLE_NAME_ENGLISH, FIELD_VARIABLE_TYPE, FIELD_VARIABLE_MEANING };

        try {
            List<String> bufferRelatedVariables = EDPUtils.getGermanNameOfBufferRelatedVariables(getSession());
            query.startQuery(selection, fields);
            while (query.getNextRecord()) {
                IGlobalVariable variable = ModelFactory.eINSTANCE.createIGlobalVariable();
                String germanName = query.getField(FIELD_VARIABLE_NAME_GERMAN);
                // Assumes the German name is at least two characters long; a shorter value throws
                // StringIndexOutOfBoundsException. The first two characters become the prefix and
                // the remainder the name.
                String prefix = germanName.substring(0, 2);
                variable.setGermanName(germanName.substring(2));
                variable.setPrefix(prefix);
                variable.setName(query.getField(FIELD_VARIABLE_NAME_ENGLISH));
                variable.setERPType(query.getField(FIELD_VARIABLE_TYPE));
                String meaning = query.getField(FIELD_VARIABLE_MEANING);
                variable.setDescription(meaning);
                // The full German name, prefix included, is matched against the buffer-related
                // list, not the stripped name.
                variable.setBufferRelated(bufferRelatedVariables.contains(germanName));
                // A variable counts as an array only when its meaning text starts with "Array",
                // and the match is case-sensitive.
                variable.setArray(meaning.startsWith(MEANING_PREFIX_ARRAY));
                variables.add(variable);
            }

        } catch (InvalidQueryException e) {
            // Only InvalidQueryException is wrapped, and breakQuery still runs in the finally
            // block.
            throw new EdpApiException(e);
        } finally {
            if (query != null) {
                query.breakQuery();
            }
        }

        return variables;
    }

    /**
     * Loads all groups belonging to a specified database.
     * 
     * @param database
     * @return
     * @throws InvalidQueryException
     */
    @Override
    public List<IGroup> loadGroups(IDatabase database) throws InvalidQueryException {
        List<IGroup> result = new ArrayList<IGroup>();
        if (getSession() == null) {
            return result;
        }

        final EDPQuery query = getSession().createQuery();
        query.getGroupNames(EDPQuery.GROUP_ALL, String.valueOf(database.getNumber()));
        while (query.getNextRecord()) {
            IGroup group = ModelFactory.eINSTANCE.createIGroup();
            group.setName(query.getField(3));
            group.setClassName(query.getField(18));
            // As for databases, a non-numeric group number aborts the load with
            // NumberFormatException.
            group.setNumber(Integer.valueOf(query.getField(4)));
            group.setDatabase(database);
            result.add(group);
        }

        return result;
    }

    /**
     * Load all database fields (built-in or non built-in) for a group
     * 
     * @param groupID
     * @return List containing fields for a specific group
     * @throws InvalidQueryException
     */
    @Override
    public List<IDatabaseField> loadGroupFields(String groupID) throws InvalidQueryException {
        List<IDatabaseField> result = new ArrayList<IDatabaseField>();
        if (getSession() == null) {
            return result;
        }

        final EDPQuery query = getSession().createQuery();
        query.getFieldNames(groupID, null, "DBALL");

        while (query.getNextRecord()) {
            IDatabaseField field = ModelFactory.eINSTANCE.createIDatabaseField();
            field.setGermanName(query.getField(1));
            field.setName(query.getField(8));
            field.setDescription(query.getField(4));
            field.setERPType(query.getField(5));
            field.setTable(convertToBoolean(query.getField(6)));
            field.setAlias(convertToBoolean(query.getField(13)));
            field.setSkip(convertToBoolean(query.getField(7)));
            field.setPrimaryName(query.getField(31));

            result.add(field);
        }
        return result;
    }

    /**
     * Loads all infosystems on this system
     * 
     * @return
     * @throws InvalidQueryException
     */
    @Override
    public List<IInfosystem> loadInfosystems() throws InvalidQueryException {
        List<IInfosystem> result = new ArrayList<IInfosystem>();
        if (getSession() == null) {
            return result;
        }

        final EDPQuery query = getSession().createQuery();
        query.getInfosystemNames(EDPQuery.InfosystemType.ALL);

        while (query.getNextRecord()) {
            IInfosystem infosystem = ModelFactory.eINSTANCE.createIInfosystem();
            infosystem.setSearchWord(query.getField(3));
            infosystem.setWorkingDir(query.getField(4));
            infosystem.setClassName(query.getField(8));
            infosystem.setDescription(query.getField(7));
            // This inverts the usual flag: a value of "0" marks the infosystem as custom, and any
            // other value, including an empty one, marks it built-in.
            infosystem.setCustom(BOOLEAN_FALSE.equals(query.getField(6)));
            infosystem.setIdentNo(query.getField(2));
            result.add(infosystem);
        }
        return result;
    }

    /**
     * Loads all fields belonging to an infosystem.
     * 
     * @param isCustom
     *            if the infosystem is non built-in
     * @param identNo
     * @return List containing all database-fields on an infosystem. Non built-in fields contain data about custom events
     * @throws InvalidQueryException
     */
    @Override
    public List<IInfosystemField> loadInfosystemFields(String identNo, boolean isCustom)
            throws InvalidQueryException {
        List<IInfosystemField> result = new ArrayList<IInfosystemField>();
        if (getSession() == null) {
            return result;
        }

        final EDPQuery query = getSession().createQuery();

        StandardEDPSelection sel = new StandardEDPSelection();
        sel.setTableName(INFOSYSTEM_TABLE);

        StandardEDPSelectionCriteria crit = new StandardEDPSelectionCriteria();
        crit.set(FIELD_NUMBER + "==" + identNo);
        crit.setByRows(true);
        sel.setCriteria(crit);

        String[] fields = { FIELD_VARIABLE_NAME_GERMAN, FIELD_FIELD_FILL_EFOP, FIELD_FIELD_VALIDATION_EFOP, FIELD_FIELD_EXIT_EFOP,
                FIELD_BUTTON_BEFORE_EFOP,
                FIELD_BUTTON_AFTER_EFOP, FIELD_VARIABLE_NAME_ENGLISH, FIELD_VARIABLE_TYPE, FIELD_VARIABLE_IN_TABLE, FIELD_VARIABLE_MEANING };
        try {
            query.startQuery(sel, fields);

            while (query.getNextRecord()) {
                IInfosystemField field = ModelFactory.eINSTANCE.createIInfosystemField();
                // Like the global variables, the German name loses its first two characters here
                // and must be at least two long.
                field.setGermanName(query.getField(FIELD_VARIABLE_NAME_GERMAN).substring(2));
                field.setName(query.getField(FIELD_VARIABLE_NAME_ENGLISH));
                field.setDescription(query.getField(FIELD_VARIABLE_MEANING));
                field.setERPType(query.getField(FIELD_VARIABLE_TYPE));
                field.setTable(convertToBoolean(query.getField(FIELD_VARIABLE_IN_TABLE)));

                if (isCustom) {
                    // Events are read from the current record, so this must run before
                    // getNextRecord advances the query.
                    createIEvents(query, field);
                }

                // Only named fields were requested, so the primary name is read by name, not by
                // position.
                field.setPrimaryName(query.getField(FIELD_VARIABLE_NAME_ENGLISH));
                result.add(field);
            }

        } finally {
            query.breakQuery();
        }

        return result;
    }

    /**
     * Generates event-data from an existing query about an infosystem-field (The method only has to look at the fields ending with *EFOP
     * since they are the only ones which can be modified).
     * 
     * @param fieldQuery
     * @param field
     */
    protected void createIEvents(EDPQuery fieldQuery, IInfosystemField field) {
        EventMethodType[] eventMethodTypes;

        // Buttons and ordinary fields get different sets of event types.
        if (MetadataChecker.isButton(field.getERPType())) {
            eventMethodTypes = EventMethodType.getButtonObjects();
            generateIEventsByEventMethodTypes(fieldQuery, eventMethodTypes, field);

        } else {
            eventMethodTypes = EventMethodType.getFieldObjects();
            generateIEventsByEventMethodTypes(fieldQuery, eventMethodTypes, field);
        }
    }

    /**
     * Helper method for creating iEvents when needed
     * 
     * @param fieldQuery
     * @param eventMethodTypes
     * @param field
     */
    protected void generateIEventsByEventMethodTypes(EDPQuery fieldQuery, EventMethodType[] eventMethodTypes, IInfosystemField field) {
        for (EventMethodType type : eventMethodTypes) {
            IEvent event = ModelFactory.eINSTANCE.createIEvent();
            event.setType(IFieldType.get(type.getId()));
            event.setName(type.getFieldName());
            event.setMethodType(type.getFieldType());
            // The value of the event's named column in the current record becomes the registered
            // class.
            event.setRegisteredClass(fieldQuery.getField(type.getFieldName()));
            field.getEvents().add(event);
        }
    }

    /**
     * Loads all reference types in the system
     * 
     * @param groupByIDIndex
     * @return
     */
    @Override
    public List<IReference> loadReferences(Map<String, IGroup> groupByIDIndex) {
        List<IReference> result = new ArrayList<IReference>();
        // Reference types VP0 to VP34 are queried one at a time, so a failing type only skips that
        // type.
        for (int i = 0; i < 35; i++) {
            try {
                // The session is checked on every pass because createReference uses it without
                // checking for null.
                if (getSession() == null) {
                    return result;
                }

                IReference reference = createReference(groupByIDIndex, i);
                result.add(reference);
            } catch (InvalidQueryException e) {
                // reference types the server cannot resolve are skipped
            }
        }
        // VP88, VP98 and VP99 are queried one at a time too, so a failing type only skips that type.
        for (int i : new int[] { 88, 98, 99 }) {
            try {
                result.add(createReference(groupByIDIndex, i));
            } catch (InvalidQueryException e) {
                // reference types the server cannot resolve are skipped
            }
        }
        return result;
    }

    private IReference createReference(Map<String, IGroup> groupByIDIndex, int i)
            throws InvalidQueryException {
        final EDPQuery query = getSession().createQuery();

        try {
            String referenceName = REFERENCE_PREFIX + Integer.toString(i);
            IReference reference = ModelFactory.eINSTANCE.createIReference();
            reference.setName(referenceName);
            for (EDPEKSArtInfo edpeksArtInfo : query.getRefTypeInfoArray(referenceName)) {
                // Targets whose table ID has no entry in the index are dropped without notice; a
                // reference can end up with no targets.
                IGroup target = groupByIDIndex.get(edpeksArtInfo.getRefTableID());
                if (target != null) {
                    reference.getTargets().add(target);
                }
            }
            return reference;
        } finally {
            // The query is broken off only if it has not already been released, including when the
            // lookup throws.
            if (!query.isReleased()) {
                query.breakQuery();
            }
        }
    }

    /**
     * Creates ID references for every group.
     * 
     * @param groups
     * @return
     */
    @Override
    public List<IReference> createIDReferences(List<IGroup> groups) {
        List<IReference> references = new ArrayList<IReference>();
        for (IGroup group : groups) {
            IReference reference = ModelFactory.eINSTANCE.createIReference();
            // The name takes the form "ID{database}:{group}", for example "ID12:26", and groups
            // without a database throw NullPointerException.
            reference.setName("ID" + group.getDatabase().getNumber() + ":" + group.getNumber());
            reference.getTargets().add(group);
            references.add(reference);
        }

        return references;
    }

    /**
     * Only the exact string "1" is true; null, "0" and padded values such as " 1" are false.
     */
    public static boolean convertToBoolean(String edpValue) {
        return ERP_BOOLEAN_TRUE.equals(edpValue);
    }
}
