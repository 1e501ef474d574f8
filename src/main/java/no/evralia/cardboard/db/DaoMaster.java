/*
 * Ties the five DAOs into one schema at version 5. createAllTables builds their tables, and
 * OpenHelper calls it on a fresh database. The constructor registers each DAO class, so newSession
 * can build sessions over the shared database and DAO configs.
 */
package no.evralia.cardboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this with the version stored in the database, so a table change
     * needs a higher number for onUpgrade to run.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DBVehicleDao.createTable(db, ifNotExists);
        DBPaymentOptionDao.createTable(db, ifNotExists);
        DBPaymentMethodDao.createTable(db, ifNotExists);
        DBParkingDao.createTable(db, ifNotExists);
        DBInputFieldDefinitionDao.createTable(db, ifNotExists);
    }

    /**
     * Stays abstract because onUpgrade is not implemented here and must come from a subclass.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DBVehicleDao.class);
        registerDaoClass(DBPaymentOptionDao.class);
        registerDaoClass(DBPaymentMethodDao.class);
        registerDaoClass(DBParkingDao.class);
        registerDaoClass(DBInputFieldDefinitionDao.class);
    }

    public DaoSession newSession() {
        // Session scope keeps one entity instance per key within the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
