/*
 * Maps DBParking to and from the PARKINGS table for the DAO base class. The Properties indexes,
 * the column order in createTable, the bind positions in bindValues and the cursor offsets in
 * readEntity all describe the same twelve-column layout, so a new column must be added
 * consistently in each place. Dates are stored as epoch milliseconds, Booleans as 1 or 0, and null
 * fields as SQL NULL. The text parkingId is the key both in the table and in the entity.
 */
package no.evralia.cardboard.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PARKINGS".
 */
public class DBParkingDao extends AbstractDao<DBParking, String> {

    /**
     * Table name that createTable writes literally into its SQL as well.
     */
    public static final String TABLENAME = "PARKINGS";

    /**
     * Properties of entity DBParking.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and true marks the primary key; positions
         * must match the createTable and bindValues order.
         */
        public final static Property ParkingId = new Property(0, String.class, "parkingId", true, "PARKING_ID");
        public final static Property RegNumber = new Property(1, String.class, "regNumber", false, "REG_NUMBER");
        public final static Property ZoneId = new Property(2, String.class, "zoneId", false, "ZONE_ID");
        public final static Property DisplayZoneId = new Property(3, String.class, "displayZoneId", false, "DISPLAY_ZONE_ID");
        public final static Property StartDate = new Property(4, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(5, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property Price = new Property(6, Double.class, "price", false, "PRICE");
        public final static Property ElapsedTime = new Property(7, Long.class, "elapsedTime", false, "ELAPSED_TIME");
        public final static Property SecondsRemaining = new Property(8, Long.class, "secondsRemaining", false, "SECONDS_REMAINING");
        public final static Property ExtensionPeriodMinutes = new Property(9, Integer.class, "extensionPeriodMinutes", false, "EXTENSION_PERIOD_MINUTES");
        public final static Property StopConfirmed = new Property(10, Boolean.class, "stopConfirmed", false, "STOP_CONFIRMED");
        public final static Property ExpiryConfirmed = new Property(11, Boolean.class, "expiryConfirmed", false, "EXPIRY_CONFIRMED");
    }


    public DBParkingDao(DaoConfig config) {
        super(config);
    }

    public DBParkingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op; with false, it fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PARKINGS\" (" +
                "\"PARKING_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: parkingId
                "\"REG_NUMBER\" TEXT," + // 1: regNumber
                "\"ZONE_ID\" TEXT," + // 2: zoneId
                "\"DISPLAY_ZONE_ID\" TEXT," + // 3: displayZoneId
                "\"START_DATE\" INTEGER," + // 4: startDate
                "\"END_DATE\" INTEGER," + // 5: endDate
                "\"PRICE\" REAL," + // 6: price
                "\"ELAPSED_TIME\" INTEGER," + // 7: elapsedTime
                "\"SECONDS_REMAINING\" INTEGER," + // 8: secondsRemaining
                "\"EXTENSION_PERIOD_MINUTES\" INTEGER," + // 9: extensionPeriodMinutes
                "\"STOP_CONFIRMED\" INTEGER," + // 10: stopConfirmed
                "\"EXPIRY_CONFIRMED\" INTEGER);"); // 11: expiryConfirmed
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBParking entity) {
        // Clearing first makes every null field bind as NULL instead of keeping a value bound
        // earlier to the same statement.
        stmt.clearBindings();

        String parkingId = entity.getParkingId();
        if (parkingId != null) {
            // Bind positions are 1-based, one above the property index, e.g. property 0 binds at
            // position 1.
            stmt.bindString(1, parkingId);
        }

        String regNumber = entity.getRegNumber();
        if (regNumber != null) {
            stmt.bindString(2, regNumber);
        }

        String zoneId = entity.getZoneId();
        if (zoneId != null) {
            stmt.bindString(3, zoneId);
        }

        String displayZoneId = entity.getDisplayZoneId();
        if (displayZoneId != null) {
            stmt.bindString(4, displayZoneId);
        }

        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Dates are bound as epoch milliseconds, matching the INTEGER column type.
            stmt.bindLong(5, startDate.getTime());
        }

        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(7, price);
        }

        Long elapsedTime = entity.getElapsedTime();
        if (elapsedTime != null) {
            stmt.bindLong(8, elapsedTime);
        }

        Long secondsRemaining = entity.getSecondsRemaining();
        if (secondsRemaining != null) {
            stmt.bindLong(9, secondsRemaining);
        }

        Integer extensionPeriodMinutes = entity.getExtensionPeriodMinutes();
        if (extensionPeriodMinutes != null) {
            stmt.bindLong(10, extensionPeriodMinutes);
        }

        Boolean stopConfirmed = entity.getStopConfirmed();
        if (stopConfirmed != null) {
            // A Boolean is bound as 1 or 0; a null leaves the column NULL.
            stmt.bindLong(11, stopConfirmed ? 1l : 0l);
        }

        Boolean expiryConfirmed = entity.getExpiryConfirmed();
        if (expiryConfirmed != null) {
            stmt.bindLong(12, expiryConfirmed ? 1l : 0l);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor, so the key is read
        // at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DBParking readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the full constructor, mapping NULL cells to null and
        // rebuilding Dates from milliseconds.
        DBParking entity = new DBParking(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // parkingId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // regNumber
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // zoneId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // displayZoneId
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startDate
                cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // endDate
                cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // price
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // elapsedTime
                cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // secondsRemaining
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // extensionPeriodMinutes
                cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // stopConfirmed
                cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // expiryConfirmed
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBParking entity, int offset) {
        // Overwrites every field of an existing entity from the cursor, including setting fields
        // to null where the cell is NULL.
        entity.setParkingId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRegNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setZoneId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDisplayZoneId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEndDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setPrice(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setElapsedTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSecondsRemaining(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setExtensionPeriodMinutes(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setStopConfirmed(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setExpiryConfirmed(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(DBParking entity, long rowId) {
        // The key is the text parkingId, so the SQLite rowId is ignored.
        return entity.getParkingId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(DBParking entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getParkingId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true, so entities of this type can be updated after they are stored.
        return true;
    }

}
