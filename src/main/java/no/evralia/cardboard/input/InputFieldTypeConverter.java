package no.evralia.cardboard.input;

import de.greenrobot.dao.converter.PropertyConverter;

/**
 * Stores an InputFieldType as a fixed number, so reordering the enum keeps stored rows readable.
 * An unknown number reads back as TEXT.
 */
public class InputFieldTypeConverter implements PropertyConverter<InputFieldType, Integer> {
    private static final InputFieldType[] STORED_ORDER = {
            InputFieldType.TEXT, InputFieldType.EMAIL, InputFieldType.DIGITS, InputFieldType.REGNUMBER, InputFieldType.PASSWORD};

    @Override
    public InputFieldType convertToEntityProperty(Integer databaseValue) {
        if (databaseValue == null) {
            return null;
        }
        return databaseValue >= 0 && databaseValue < STORED_ORDER.length ? STORED_ORDER[databaseValue] : InputFieldType.TEXT;
    }

    @Override
    public Integer convertToDatabaseValue(InputFieldType entityProperty) {
        if (entityProperty == null) {
            return null;
        }
        for (int i = 0; i < STORED_ORDER.length; i++) {
            if (STORED_ORDER[i] == entityProperty) {
                return i;
            }
        }
        return null;
    }
}
