/*
 * Brings an existing database schema up to the current version one step at a time. onUpgrade calls
 * the version steps in ascending order, and each step runs only if oldVersion is below its target.
 * A version 1 database therefore gets all four steps, while a version 4 database gets only the
 * last. The order matters: the version 4 step copies DELITABLE and SOURCE_NAME, which the version
 * 2 step adds.
 */
package no.evralia.cardboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import no.evralia.cardboard.utils.ParkoLog;

public class ParkoOpenHelper extends DaoMaster.OpenHelper {
    private static final ParkoLog log = new ParkoLog();

    public ParkoOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.v("Upgrading schema from version " + oldVersion + " to " + newVersion);

        upgradeToVersion2(db, oldVersion);
        upgradeToVersion3(db, oldVersion);
        upgradeToVersion4(db, oldVersion);
        upgradeToVersion5(db, oldVersion);
    }

    private void upgradeToVersion2(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 2) {
            // ADD COLUMN leaves existing rows with NULL in each new column.
            db.execSQL("ALTER TABLE PARKINGS ADD COLUMN ELAPSED_TIME INTEGER");
            
            db.execSQL("ALTER TABLE PAYMENT_OPTIONS ADD COLUMN SOURCE_NAME TEXT");
            db.execSQL("ALTER TABLE PAYMENT_OPTIONS ADD COLUMN DELITABLE BOOLEAN");
            db.execSQL("ALTER TABLE PAYMENT_OPTIONS ADD COLUMN EDITABLE BOOLEAN");
        }
    }

    private void upgradeToVersion3(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 3) {
            // No IF NOT EXISTS is used, so PAYMENT_METHODS must not already exist when oldVersion
            // is below 3.
            db.execSQL("CREATE TABLE \"PAYMENT_METHODS\" (\"PAYMENT_METHOD_ID\" TEXT PRIMARY KEY NOT NULL ," +
                    "\"PAYMENT_METHOD_NAME\" TEXT," +
                    "\"SOURCE_NAME\" TEXT," +
                    "\"AGREEMENT_URL\" TEXT," +
                    "\"CATEGORY\" INTEGER);");
            db.execSQL("CREATE INDEX IDX_PAYMENT_METHOD_ID ON PAYMENT_METHODS (\"PAYMENT_METHOD_ID\");");
        }
    }

    private void upgradeToVersion4(SQLiteDatabase db, int oldVersion) {
        // Instead of altering columns in place, the table is rebuilt: the old table is renamed, a
        // new one is created, the rows are copied, and the old table is dropped.
        if (oldVersion < 4) {
            String sql;

            // Rename table
            sql = "ALTER TABLE PAYMENT_OPTIONS RENAME TO PAYMENT_OPTIONS_ORIGINAL";
            db.execSQL(sql);

            // Create new table (for version 4)
            sql = "CREATE TABLE \"PAYMENT_OPTIONS\" (\"REFERENCE_ID\" TEXT PRIMARY KEY NOT NULL ," +
                    "\"CREATED_AT\" INTEGER," +
                    "\"SOURCE_NAME\" TEXT," +
                    "\"CAPTION\" TEXT," +
                    "\"EXPIRY_DATE\" INTEGER," +
                    "\"DELETABLE\" INTEGER," +
                    "\"EDITABLE\" INTEGER," +
                    "\"CATEGORY\" INTEGER" +
                    ");";
            db.execSQL(sql);

            // Copy back original data
            try {
                // The columns are listed by name, so only these eight move across; any other
                // column in the old table is lost when it is dropped.
                sql = "INSERT INTO PAYMENT_OPTIONS(REFERENCE_ID, CREATED_AT, SOURCE_NAME, CAPTION, EXPIRY_DATE, DELETABLE, EDITABLE, CATEGORY) " +
                        "SELECT REFERENCE_ID, CREATED_AT, SOURCE_NAME, CAPTION, EXPIRY_DATE, DELITABLE, EDITABLE, CATEGORY " +
                        "FROM PAYMENT_OPTIONS_ORIGINAL";
                db.execSQL(sql);
            } catch (SQLiteException ex) {
                // The original table may have a DELETABLE column instead of DELITABLE
                sql = "INSERT INTO PAYMENT_OPTIONS(REFERENCE_ID, CREATED_AT, SOURCE_NAME, CAPTION, EXPIRY_DATE, DELETABLE, EDITABLE, CATEGORY) " +
                        "SELECT REFERENCE_ID, CREATED_AT, SOURCE_NAME, CAPTION, EXPIRY_DATE, DELETABLE, EDITABLE, CATEGORY " +
                        "FROM PAYMENT_OPTIONS_ORIGINAL";
                db.execSQL(sql);
            }

            // Drop old table
            sql = "DROP TABLE PAYMENT_OPTIONS_ORIGINAL";
            // Reached only after one of the copies succeeds; if both inserts fail, the exception
            // leaves PAYMENT_OPTIONS_ORIGINAL in place.
            db.execSQL(sql);
        }
    }

    private void upgradeToVersion5(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 5) {
            // Existing parkings get NULL for DISPLAY_ZONE_ID.
            db.execSQL("ALTER TABLE PARKINGS ADD COLUMN DISPLAY_ZONE_ID TEXT");
        }
    }
}
