/*
 * Checks the greenDAO setup in two ways. First, application start leaves a working database behind
 * VehicleStore. Second, GreenDaoSessionProvider.initialize upgrades a hand-built version-1
 * database file without losing its rows. The second test writes the old schema with raw SQL and
 * two generated createTable calls, sets user version 1 and closes the file. It then opens the file
 * through the provider and reads, updates and inserts through the current DAOs.
 */
package no.evralia.cardboard.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.evralia.cardboard.main.vehicle.Vehicle;
import no.evralia.cardboard.main.vehicle.store.VehicleStore;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GreenDaoSessionProviderTest {

    @Test
    public void applicationStartOpensTheDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // No initialize call appears here, so this relies on the database the application opened
        // at start.
        new VehicleStore(context).add(new Vehicle("v-1", 1L, "Car", "DB10001", "#ff0000"));

        // A second VehicleStore instance finds the row, so the data went to the shared database
        // and not to one store object.
        assertEquals("v-1", new VehicleStore(context).findVehicleByRegNumber("DB10001").getId());
    }

    @Test
    public void versionOneDatabaseIsUpgradedKeepingItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting first keeps an existing v1.db from being reused with a newer schema.
        context.deleteDatabase("v1.db");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("v1.db"), null);
        v1.execSQL("CREATE TABLE PARKINGS (PARKING_ID TEXT PRIMARY KEY NOT NULL, REG_NUMBER TEXT, ZONE_ID TEXT,"
                + " START_DATE INTEGER, END_DATE INTEGER, PRICE REAL, SECONDS_REMAINING INTEGER,"
                + " EXTENSION_PERIOD_MINUTES INTEGER, STOP_CONFIRMED INTEGER, EXPIRY_CONFIRMED INTEGER)");
        v1.execSQL("CREATE TABLE PAYMENT_OPTIONS (REFERENCE_ID TEXT PRIMARY KEY NOT NULL, CREATED_AT INTEGER,"
                + " CAPTION TEXT, EXPIRY_DATE INTEGER, CATEGORY INTEGER)");
        DBVehicleDao.createTable(v1, false);
        DBInputFieldDefinitionDao.createTable(v1, false);
        // These rows exist only in the version-1 tables and must survive the upgrade.
        v1.execSQL("INSERT INTO PARKINGS (PARKING_ID, ZONE_ID) VALUES (?, ?)", new Object[]{"p-1", "3001"});
        v1.execSQL("INSERT INTO PAYMENT_OPTIONS (REFERENCE_ID, CAPTION) VALUES (?, ?)", new Object[]{"card-1", "Visa 1234"});
        // Marking the file as version 1 makes the provider take its upgrade path when it opens the
        // file.
        v1.setVersion(1);
        v1.close();

        GreenDaoSessionProvider.initialize(context, "v1.db");
        DaoSession session = GreenDaoSessionProvider.getSession();

        assertEquals("Visa 1234", session.getDBPaymentOptionDao().load("card-1").getCaption());
        DBParking parking = session.getDBParkingDao().load("p-1");
        // Writing these two properties and reading one back after clear() shows the upgraded
        // PARKINGS table can store them.
        parking.setDisplayZoneId("A-3001");
        parking.setElapsedTime(60L);
        session.getDBParkingDao().update(parking);
        // clear() empties the session's identity cache, so the next load reads the row from the
        // database instead of returning the object just updated.
        session.clear();
        assertEquals("A-3001", session.getDBParkingDao().load("p-1").getDisplayZoneId());
        // Inserting into the payment method DAO and counting one row shows the upgraded database
        // holds its table.
        session.getDBPaymentMethodDao().insert(new DBPaymentMethod("card", "Payment card", "card", null, 0));
        assertEquals(1, session.getDBPaymentMethodDao().count());
    }
}
