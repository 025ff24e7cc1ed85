/*
 * Stand-in for the ERP's EDP client library (see EDPSession): answers from the dictionary file.
 */
package de.dalrivex.ceks.jedp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A query on the dictionary. Positional queries answer {@link #getField(int)} through a map from
 * position to the record's value name; table queries answer the requested fields by name.
 */
public class EDPQuery {

    public static final String GROUP_ALL = "*";

    public enum InfosystemType {
        ALL
    }

    /** The kind of record a table's query selects, and the kind of its rows. */
    private static final Map<String, String> TABLE_KINDS = Map.of("12:26", "group", "65:1", "infosystem");
    private static final Map<String, String> ROW_KINDS = Map.of("12:26", "variable", "65:1", "isfield");

    private static final Map<Integer, String> DATABASE_POSITIONS =
            Map.of(1, "name", 2, "number", 5, "custom", 6, "class", 7, "configured");
    private static final Map<Integer, String> GROUP_POSITIONS = Map.of(3, "name", 4, "vgr", 18, "class");
    private static final Map<Integer, String> KEY_POSITIONS = Map.of(1, "german", 17, "name");
    private static final Map<Integer, String> FIELD_POSITIONS = Map.of(1, "german", 4, "description", 5, "type",
            6, "table", 7, "skip", 8, "name", 13, "alias", 31, "primary");
    private static final Map<Integer, String> INFOSYSTEM_POSITIONS =
            Map.of(2, "nummer", 3, "such", 4, "arb", 6, "builtin", 7, "description", 8, "class");

    private final EDPSession session;
    private List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    private Map<Integer, String> positions = Map.of();
    private List<String> fields;
    private int index;
    private boolean released = true;

    EDPQuery(EDPSession session) {
        this.session = session;
    }

    public void startQuery(String table, String key, String selection, String[] fields) throws InvalidQueryException {
        answer(session.select(kind(TABLE_KINDS, table), criteria(selection)), Map.of(), fields);
    }

    public void startQuery(StandardEDPSelection selection, String[] fields) throws InvalidQueryException {
        StandardEDPSelectionCriteria criteria = selection.getCriteria();
        String kind = kind(criteria.isByRows() ? ROW_KINDS : TABLE_KINDS, selection.getTableName());
        answer(session.select(kind, criteria(criteria.get())), Map.of(), fields);
    }

    public void getDatabaseNames() {
        answer(session.select("database", record -> true), DATABASE_POSITIONS, null);
    }

    public void getGroupNames(String group, String databaseNo) {
        answer(session.select("group", record -> databaseNo.equals(record.get("vdn"))
                && (GROUP_ALL.equals(group) || group.equals(record.get("vgr")))), GROUP_POSITIONS, null);
    }

    /** The keys of a database ("{db}:") or of a group ("{db}:{group}"). */
    public void getKeyNames(String table) throws InvalidQueryException {
        answer(session.select("key", record -> table.equals(record.get("table"))), KEY_POSITIONS, null);
    }

    public void getFieldNames(String groupId, String key, String fieldSelection) {
        answer(session.select("field", record -> groupId.equals(record.get("group"))), FIELD_POSITIONS, null);
    }

    public void getInfosystemNames(InfosystemType type) {
        answer(session.select("infosystem", record -> true), INFOSYSTEM_POSITIONS, null);
    }

    /** The target tables of a reference type; a type the dictionary does not hold is refused. */
    public EDPEKSArtInfo[] getRefTypeInfoArray(String referenceType) throws InvalidQueryException {
        List<Map<String, String>> types = session.select("reference", record -> referenceType.equals(record.get("name")));
        if (types.isEmpty()) {
            throw new InvalidQueryException(new EDPMessage("Unknown reference type " + referenceType));
        }
        return Arrays.stream(types.get(0).get("targets").split(",")).map(EDPEKSArtInfo::new)
                .toArray(EDPEKSArtInfo[]::new);
    }

    public boolean getNextRecord() {
        session.checkAlive();
        if (released || ++index >= records.size()) {
            released = true;
            return false;
        }
        return true;
    }

    public String getField(int position) {
        String name = positions.get(position);
        return name == null ? "" : records.get(index).getOrDefault(name, "");
    }

    public String getField(String name) {
        return fields != null && !fields.contains(name) ? "" : records.get(index).getOrDefault(name, "");
    }

    public void breakQuery() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    private void answer(List<Map<String, String>> records, Map<Integer, String> positions, String[] fields) {
        this.records = records;
        this.positions = positions;
        this.fields = fields == null ? null : Arrays.asList(fields);
        this.index = -1;
        this.released = false;
    }

    private static String kind(Map<String, String> kinds, String table) throws InvalidQueryException {
        String kind = kinds.get(table);
        if (kind == null) {
            throw new InvalidQueryException(new EDPMessage("Unknown table " + table));
        }
        return kind;
    }

    /**
     * A selection of terms separated by ';': "name==value" selects the records whose value is that
     * value, "name=value!!" those whose value is later than it (compared as strings); an empty
     * selection selects all.
     */
    private static Predicate<Map<String, String>> criteria(String selection) throws InvalidQueryException {
        Predicate<Map<String, String>> result = record -> true;
        for (String term : selection.split(";")) {
            if (term.isEmpty()) {
                continue;
            }
            if (term.contains("==")) {
                String[] parts = term.split("==", 2);
                result = result.and(record -> parts[1].equals(record.getOrDefault(parts[0], "")));
            } else if (term.contains("=") && term.endsWith("!!")) {
                String[] parts = term.substring(0, term.length() - 2).split("=", 2);
                result = result.and(record -> record.getOrDefault(parts[0], "").compareTo(parts[1]) > 0);
            } else {
                throw new InvalidQueryException(new EDPMessage("Invalid selection " + term));
            }
        }
        return result;
    }
}
