/*
 * Maps DBInputFieldDefinition to the REG_INPUT_FIELD_DEF table for greenDAO: it creates the table,
 * binds entity fields to statement parameters and rebuilds entities from cursor rows. Column
 * positions are fixed by the Properties indices. bindValues uses each index plus one, and the
 * readers add a cursor offset, so all of them must stay in step with createTable. Booleans are
 * stored as 0 or 1, and the field type passes through InputFieldTypeConverter in both directions.
 */
package no.evralia.cardboard.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import no.evralia.cardboard.input.InputFieldType;
import no.evralia.cardboard.input.InputFieldTypeConverter;

/**
 * DAO for table "REG_INPUT_FIELD_DEF".
 */
public class DBInputFieldDefinitionDao extends AbstractDao<DBInputFieldDefinition, Long> {

    /**
     * Turns an InputFieldType into an integer on write and turns the integer back on read.
     */
    private final InputFieldTypeConverter inputFieldTypeConverter = new InputFieldTypeConverter();

    public static final String TABLENAME = "REG_INPUT_FIELD_DEF";

    /**
     * Properties of entity DBInputFieldDefinition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each entry gives the index, Java type, property name, primary-key flag and column name.
         * InputFieldType is declared as Integer because the column holds the converted value.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ParkingServiceId = new Property(1, String.class, "parkingServiceId", false, "PARKING_SERVICE_ID");
        public final static Property InputHint = new Property(2, String.class, "inputHint", false, "INPUT_HINT");
        public final static Property FieldName = new Property(3, String.class, "fieldName", false, "FIELD_NAME");
        public final static Property Required = new Property(4, Boolean.class, "required", false, "REQUIRED");
        public final static Property InputFieldType = new Property(5, Integer.class, "inputFieldType", false, "INPUT_FIELD_TYPE");
    }


    public DBInputFieldDefinitionDao(DaoConfig config) {
        super(config);
    }

    public DBInputFieldDefinitionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, "IF NOT EXISTS " is inserted, so a repeated call does not fail
        // on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"REG_INPUT_FIELD_DEF\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PARKING_SERVICE_ID\" TEXT," + // 1: parkingServiceId
                "\"INPUT_HINT\" TEXT," + // 2: inputHint
                "\"FIELD_NAME\" TEXT," + // 3: fieldName
                "\"REQUIRED\" INTEGER," + // 4: required
                "\"INPUT_FIELD_TYPE\" INTEGER);"); // 5: inputFieldType
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBInputFieldDefinition entity) {
        // The statement is reused, so earlier bindings are cleared first; a null field then stays
        // unbound and is written as SQL NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Statement parameters start at 1, so the column at index 0 binds as parameter 1.
            stmt.bindLong(1, id);
        }

        String parkingServiceId = entity.getParkingServiceId();
        if (parkingServiceId != null) {
            stmt.bindString(2, parkingServiceId);
        }

        String inputHint = entity.getInputHint();
        if (inputHint != null) {
            stmt.bindString(3, inputHint);
        }

        String fieldName = entity.getFieldName();
        if (fieldName != null) {
            stmt.bindString(4, fieldName);
        }

        Boolean required = entity.getRequired();
        if (required != null) {
            // Stored as 1 for true and 0 for false; the readers map any non-zero value back to
            // true.
            stmt.bindLong(5, required ? 1l : 0l);
        }

        InputFieldType inputFieldType = entity.getInputFieldType();
        if (inputFieldType != null) {
            stmt.bindLong(6, inputFieldTypeConverter.convertToDatabaseValue(inputFieldType));
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row at the given offset; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DBInputFieldDefinition readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so missing values become null rather than 0,
        // false or a default type. The offset shifts every index when this entity's columns do not
        // start at cursor position 0.
        DBInputFieldDefinition entity = new DBInputFieldDefinition(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // parkingServiceId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // inputHint
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fieldName
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // required
                cursor.isNull(offset + 5) ? null : inputFieldTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)) // inputFieldType
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBInputFieldDefinition entity, int offset) {
        // Same mapping as the readEntity above, but fills an existing instance in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setParkingServiceId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setInputHint(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFieldName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRequired(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setInputFieldType(cursor.isNull(offset + 5) ? null : inputFieldTypeConverter.convertToEntityProperty(cursor.getInt(offset + 5)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(DBInputFieldDefinition entity, long rowId) {
        // Writes the new row id back into the entity, so later updates and deletes can find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(DBInputFieldDefinition entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on existing rows of this table.
        return true;
    }

}
