/*
 * Holds one DAO for each of five entity tables over a single database. The constructor clones each
 * config from the given map, gives the clone an identity scope of the requested type, builds the
 * DAO on it and registers that DAO under its entity class. clear empties those per-session
 * identity scopes.
 */
package no.evralia.cardboard.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dBVehicleDaoConfig;
    private final DaoConfig dBPaymentOptionDaoConfig;
    private final DaoConfig dBPaymentMethodDaoConfig;
    private final DaoConfig dBParkingDaoConfig;
    private final DaoConfig dBInputFieldDefinitionDaoConfig;

    private final DBVehicleDao dBVehicleDao;
    private final DBPaymentOptionDao dBPaymentOptionDao;
    private final DBPaymentMethodDao dBPaymentMethodDao;
    private final DBParkingDao dBParkingDao;
    private final DBInputFieldDefinitionDao dBInputFieldDefinitionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning means the scope set up here lives only in this session's copy, and the configs
        // in the map stay untouched. If the map has no entry for one of the five DAO classes, get
        // returns null and the clone call throws.
        dBVehicleDaoConfig = daoConfigMap.get(DBVehicleDao.class).clone();
        dBVehicleDaoConfig.initIdentityScope(type);

        dBPaymentOptionDaoConfig = daoConfigMap.get(DBPaymentOptionDao.class).clone();
        dBPaymentOptionDaoConfig.initIdentityScope(type);

        dBPaymentMethodDaoConfig = daoConfigMap.get(DBPaymentMethodDao.class).clone();
        dBPaymentMethodDaoConfig.initIdentityScope(type);

        dBParkingDaoConfig = daoConfigMap.get(DBParkingDao.class).clone();
        dBParkingDaoConfig.initIdentityScope(type);

        dBInputFieldDefinitionDaoConfig = daoConfigMap.get(DBInputFieldDefinitionDao.class).clone();
        dBInputFieldDefinitionDaoConfig.initIdentityScope(type);

        // The DAOs are built only after all five configs have their scopes, and each DAO receives
        // this session.
        dBVehicleDao = new DBVehicleDao(dBVehicleDaoConfig, this);
        dBPaymentOptionDao = new DBPaymentOptionDao(dBPaymentOptionDaoConfig, this);
        dBPaymentMethodDao = new DBPaymentMethodDao(dBPaymentMethodDaoConfig, this);

        dBParkingDao = new DBParkingDao(dBParkingDaoConfig, this);
        dBInputFieldDefinitionDao = new DBInputFieldDefinitionDao(dBInputFieldDefinitionDaoConfig, this);

        // Registering each DAO by its entity class lets session-level operations find the right
        // DAO for an entity.
        registerDao(DBVehicle.class, dBVehicleDao);
        registerDao(DBPaymentOption.class, dBPaymentOptionDao);
        registerDao(DBPaymentMethod.class, dBPaymentMethodDao);
        registerDao(DBParking.class, dBParkingDao);
        registerDao(DBInputFieldDefinition.class, dBInputFieldDefinitionDao);
    }

    /**
     * Drops the entities cached by every DAO, so later loads read from the database instead of
     * returning cached instances; table contents are not changed.
     */
    public void clear() {
        dBVehicleDaoConfig.getIdentityScope().clear();
        dBPaymentOptionDaoConfig.getIdentityScope().clear();
        dBPaymentMethodDaoConfig.getIdentityScope().clear();
        dBParkingDaoConfig.getIdentityScope().clear();
        dBInputFieldDefinitionDaoConfig.getIdentityScope().clear();
    }

    public DBVehicleDao getDBVehicleDao() {
        return dBVehicleDao;
    }

    public DBPaymentOptionDao getDBPaymentOptionDao() {
        return dBPaymentOptionDao;
    }

    public DBPaymentMethodDao getDBPaymentMethodDao() {
        return dBPaymentMethodDao;
    }

    public DBParkingDao getDBParkingDao() {
        return dBParkingDao;
    }

    public DBInputFieldDefinitionDao getDBInputFieldDefinitionDao() {
        return dBInputFieldDefinitionDao;
    }
}
