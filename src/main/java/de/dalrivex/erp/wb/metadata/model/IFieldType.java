/*
 * The two kinds of field an event belongs to, as an EMF Enumerator. ModelFactory copies each
 * constant's value, name and lowercase literal into its FieldType enum. Both get lookups scan the
 * constants and return null when none matches, so get(2) gives null.
 */
package de.dalrivex.erp.wb.metadata.model;

import org.eclipse.emf.common.util.Enumerator;

/**
 * The kind of field an event belongs to.
 */
public enum IFieldType implements Enumerator {

    FIELD(0, "FIELD", "field"),
    BUTTON(1, "BUTTON", "button");

    private final int value;
    private final String name;
    private final String literal;

    IFieldType(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    public static IFieldType get(int value) {
        for (IFieldType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }

    public static IFieldType get(String literal) {
        for (IFieldType type : values()) {
            // The match is case-sensitive: "field" gives FIELD but "FIELD" gives null. A null
            // literal also gives null, since equals is called on the constant's literal.
            if (type.literal.equals(literal)) {
                return type;
            }
        }
        return null;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLiteral() {
        return literal;
    }

    @Override
    public String toString() {
        return literal;
    }
}
