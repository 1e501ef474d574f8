/*
 * Maps DBPaymentOption to and from the PAYMENT_OPTIONS table for the DAO base class. The
 * Properties positions, the createTable column order, the bindValues positions and the readEntity
 * offsets describe the same eight-column layout, so a change in one must be made in all. Dates go
 * in as epoch milliseconds, Booleans as 1 or 0, and nulls as SQL NULL. The text referenceId is the
 * key.
 */
package no.evralia.cardboard.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PAYMENT_OPTIONS".
 */
public class DBPaymentOptionDao extends AbstractDao<DBPaymentOption, String> {

    public static final String TABLENAME = "PAYMENT_OPTIONS";

    /**
     * Properties of entity DBPaymentOption.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and true marks the primary key; positions
         * must match createTable and bindValues.
         */
        public final static Property ReferenceId = new Property(0, String.class, "referenceId", true, "REFERENCE_ID");
        public final static Property CreatedAt = new Property(1, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property SourceName = new Property(2, String.class, "sourceName", false, "SOURCE_NAME");
        public final static Property Caption = new Property(3, String.class, "caption", false, "CAPTION");
        public final static Property ExpiryDate = new Property(4, java.util.Date.class, "expiryDate", false, "EXPIRY_DATE");
        public final static Property Deletable = new Property(5, Boolean.class, "deletable", false, "DELETABLE");
        public final static Property Editable = new Property(6, Boolean.class, "editable", false, "EDITABLE");
        public final static Property Category = new Property(7, Integer.class, "category", false, "CATEGORY");
    }


    public DBPaymentOptionDao(DaoConfig config) {
        super(config);
    }

    public DBPaymentOptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op; with false, it fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Date and Boolean fields use INTEGER columns, holding milliseconds or 1 and 0.
        db.execSQL("CREATE TABLE " + constraint + "\"PAYMENT_OPTIONS\" (" +
                "\"REFERENCE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: referenceId
                "\"CREATED_AT\" INTEGER," + // 1: createdAt
                "\"SOURCE_NAME\" TEXT," + // 2: sourceName
                "\"CAPTION\" TEXT," + // 3: caption
                "\"EXPIRY_DATE\" INTEGER," + // 4: expiryDate
                "\"DELETABLE\" INTEGER," + // 5: deletable
                "\"EDITABLE\" INTEGER," + // 6: editable
                "\"CATEGORY\" INTEGER);"); // 7: category
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBPaymentOption entity) {
        // Clearing first makes each null field bind as NULL rather than keep a value from an
        // earlier bind.
        stmt.clearBindings();

        String referenceId = entity.getReferenceId();
        if (referenceId != null) {
            // Bind positions are 1-based, one above the property index.
            stmt.bindString(1, referenceId);
        }

        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // The Date is bound as epoch milliseconds, e.g. Date(1000) binds 1000.
            stmt.bindLong(2, createdAt.getTime());
        }

        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(3, sourceName);
        }

        String caption = entity.getCaption();
        if (caption != null) {
            stmt.bindString(4, caption);
        }

        java.util.Date expiryDate = entity.getExpiryDate();
        if (expiryDate != null) {
            stmt.bindLong(5, expiryDate.getTime());
        }

        Boolean deletable = entity.getDeletable();
        if (deletable != null) {
            // A Boolean binds as 1 or 0; a null leaves the column NULL.
            stmt.bindLong(6, deletable ? 1l : 0l);
        }

        Boolean editable = entity.getEditable();
        if (editable != null) {
            stmt.bindLong(7, editable ? 1l : 0l);
        }

        Integer category = entity.getCategory();
        if (category != null) {
            stmt.bindLong(8, category);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read at offset plus 0, where offset marks this entity's first column in the
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public DBPaymentOption readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the full constructor, mapping NULL cells to null and
        // rebuilding Dates from milliseconds.
        DBPaymentOption entity = new DBPaymentOption(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // referenceId
                cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // createdAt
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sourceName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // caption
                cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // expiryDate
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // deletable
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // editable
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // category
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBPaymentOption entity, int offset) {
        // Overwrites every field of the given entity, including setting it to null where the cell
        // is NULL.
        entity.setReferenceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCreatedAt(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setSourceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCaption(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExpiryDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setDeletable(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setEditable(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setCategory(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(DBPaymentOption entity, long rowId) {
        // The key is the text referenceId, so the SQLite rowId is ignored.
        return entity.getReferenceId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(DBPaymentOption entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getReferenceId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true, so stored payment options can be updated.
        return true;
    }

}
