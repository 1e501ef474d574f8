/*
 * Maps DBPaymentMethod to and from the PAYMENT_METHODS table for the DAO base class. The
 * Properties positions, the createTable column order, the bindValues positions and the readEntity
 * offsets share one five-column layout and must change together. Null fields are stored as SQL
 * NULL, and the text paymentMethodId is the key.
 */
package no.evralia.cardboard.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PAYMENT_METHODS".
 */
public class DBPaymentMethodDao extends AbstractDao<DBPaymentMethod, String> {

    public static final String TABLENAME = "PAYMENT_METHODS";

    /**
     * Properties of entity DBPaymentMethod.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, and true marks the primary key; it must agree
         * with createTable and bindValues.
         */
        public final static Property PaymentMethodId = new Property(0, String.class, "paymentMethodId", true, "PAYMENT_METHOD_ID");
        public final static Property PaymentMethodName = new Property(1, String.class, "paymentMethodName", false, "PAYMENT_METHOD_NAME");
        public final static Property SourceName = new Property(2, String.class, "sourceName", false, "SOURCE_NAME");
        public final static Property AgreementUrl = new Property(3, String.class, "agreementUrl", false, "AGREEMENT_URL");
        public final static Property Category = new Property(4, Integer.class, "category", false, "CATEGORY");
    }


    public DBPaymentMethodDao(DaoConfig config) {
        super(config);
    }

    public DBPaymentMethodDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix applies to both the table and the index below, so with
        // true a second call is a no-op.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAYMENT_METHODS\" (" +
                "\"PAYMENT_METHOD_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: paymentMethodId
                "\"PAYMENT_METHOD_NAME\" TEXT," + // 1: paymentMethodName
                "\"SOURCE_NAME\" TEXT," + // 2: sourceName
                "\"AGREEMENT_URL\" TEXT," + // 3: agreementUrl
                "\"CATEGORY\" INTEGER);"); // 4: category
        // Adds an index on PAYMENT_METHOD_ID; it must come after the table, which it references.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PAYMENT_METHOD_ID ON PAYMENT_METHODS (\"PAYMENT_METHOD_ID\");");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBPaymentMethod entity) {
        // Clearing first makes a null field bind as NULL instead of a value left from an earlier
        // bind.
        stmt.clearBindings();

        String paymentMethodId = entity.getPaymentMethodId();
        if (paymentMethodId != null) {
            // Bind positions are 1-based, so the property at index 0 binds at position 1.
            stmt.bindString(1, paymentMethodId);
        }

        String paymentMethodName = entity.getPaymentMethodName();
        if (paymentMethodName != null) {
            stmt.bindString(2, paymentMethodName);
        }

        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(3, sourceName);
        }

        String agreementUrl = entity.getAgreementUrl();
        if (agreementUrl != null) {
            stmt.bindString(4, agreementUrl);
        }

        Integer category = entity.getCategory();
        if (category != null) {
            // The Integer category is widened and bound as a long.
            stmt.bindLong(5, category);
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
    public DBPaymentMethod readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the full constructor, turning NULL cells into null.
        DBPaymentMethod entity = new DBPaymentMethod(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // paymentMethodId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // paymentMethodName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sourceName
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // agreementUrl
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // category
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, DBPaymentMethod entity, int offset) {
        // Overwrites all fields of the given entity, setting them to null where the cell is NULL.
        entity.setPaymentMethodId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPaymentMethodName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSourceName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAgreementUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCategory(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected String updateKeyAfterInsert(DBPaymentMethod entity, long rowId) {
        // The key is the text id, so the SQLite rowId is not used.
        return entity.getPaymentMethodId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(DBPaymentMethod entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getPaymentMethodId() : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true, so stored payment methods can be updated.
        return true;
    }

}
