/*
 * Maps DBVehicle to the VEHICLES table for greenDAO. createTable defines five columns and the
 * Properties ordinals name them. bindValues writes an entity into an insert or update statement,
 * and the two readEntity methods read a row back. All of these share column positions, so a
 * column's index in createTable, its Property ordinal, its bind index minus one and its cursor
 * offset must stay equal. The text ID is the primary key, so keys come from the entity itself
 * rather than from SQLite's row id.
 */
package no.evralia.cardboard.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "VEHICLES".
 */
public class DBVehicleDao extends AbstractDao<DBVehicle, String> {

    public static final String TABLENAME = "VEHICLES";

    /**
     * Properties of entity DBVehicle.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CreatedAt = new Property(1, Long.class, "createdAt", false, "CREATED_AT");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property RegNumber = new Property(3, String.class, "regNumber", false, "REG_NUMBER");
        public final static Property RgbHexColor = new Property(4, String.class, "rgbHexColor", false, "RGB_HEX_COLOR");
    }


    public DBVehicleDao(DaoConfig config) {
        super(config);
    }

    public DBVehicleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL throw, so
        // pass true where the table may already be there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VEHICLES\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CREATED_AT\" INTEGER," + // 1: createdAt
                "\"NAME\" TEXT," + // 2: name
                "\"REG_NUMBER\" TEXT," + // 3: regNumber
                "\"RGB_HEX_COLOR\" TEXT);"); // 4: rgbHexColor
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBVehicle entity) {
        // Clearing is needed because null fields are skipped below. Without it a reused statement
        // would keep the previous entity's value, while a cleared parameter binds as NULL.
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            // Statement parameters count from 1, so column 0 (ID) binds at index 1.
            stmt.bindString(1, id);
        }

        Long createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(2, createdAt);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String regNumber = entity.getRegNumber();
        if (regNumber != null) {
            stmt.bindString(4, regNumber);
        }

        String rgbHexColor = entity.getRgbHexColor();
        if (rgbHexColor != null) {
            stmt.bindString(5, rgbHexColor);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so the same code can read rows whose columns do not
        // start at position 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DBVehicle readEntity(Cursor cursor, int offset) {
        // Null columns become null fields rather than 0 or empty text, so for example createdAt
        // stays null when it was never set.
        DBVehicle entity = new DBVehicle(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // createdAt
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // regNumber
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // rgbHexColor
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBVehicle entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreatedAt(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRegNumber(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRgbHexColor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(DBVehicle entity, long rowId) {
        // The SQLite row id is ignored because the key is the text ID the caller set before
        // inserting.
        return entity.getId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(DBVehicle entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
