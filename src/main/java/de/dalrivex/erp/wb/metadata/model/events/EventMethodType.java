package de.dalrivex.erp.wb.metadata.model.events;

import de.dalrivex.erp.wb.metadata.model.IFieldType;

/**
 * The events an infosystem field can register a class for, each read from its own column.
 */
public enum EventMethodType {

    /**
     * The first value is the column holding the registered class, and the last is the plain name
     * of the event's kind.
     */
    FIELD_FILL("feldfuell", IFieldType.FIELD, "fill"),
    FIELD_VALIDATION("feldpruef", IFieldType.FIELD, "validation"),
    FIELD_EXIT("feldaus", IFieldType.FIELD, "exit"),
    BUTTON_BEFORE("buttonvor", IFieldType.BUTTON, "before"),
    BUTTON_AFTER("buttonnach", IFieldType.BUTTON, "after");

    private final String fieldName;
    private final IFieldType type;
    private final String fieldType;

    EventMethodType(String fieldName, IFieldType type, String fieldType) {
        this.fieldName = fieldName;
        this.type = type;
        this.fieldType = fieldType;
    }

    /** The events of an ordinary field. */
    public static EventMethodType[] getFieldObjects() {
        // A new array on each call, so callers may change it freely.
        return new EventMethodType[] { FIELD_FILL, FIELD_VALIDATION, FIELD_EXIT };
    }

    /** The events of a button. */
    public static EventMethodType[] getButtonObjects() {
        // A new array on each call, so callers may change it freely.
        return new EventMethodType[] { BUTTON_BEFORE, BUTTON_AFTER };
    }

    /** The value of the {@link IFieldType} this event belongs to. */
    public int getId() {
        // 0 for field events and 1 for button events.
        return type.getValue();
    }

    /** The column that holds the class registered for this event. */
    public String getFieldName() {
        return fieldName;
    }

    /** The plain name of the event's kind. */
    public String getFieldType() {
        return fieldType;
    }
}
