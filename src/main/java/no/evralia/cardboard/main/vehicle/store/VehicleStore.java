/*
 * Persists vehicles in a greenDAO table and keeps the selected vehicle's id in private
 * SharedPreferences. add and update reject a registration number already used by a different
 * vehicle, comparing without regard to case. They then mark the vehicle as selected before writing
 * it. delete removes the row, and if that row was selected it selects the newest remaining
 * vehicle. Reads turn DB rows into Vehicle objects, newest first.
 */
package no.evralia.cardboard.main.vehicle.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.db.DBVehicle;
import no.evralia.cardboard.db.DBVehicleDao;
import no.evralia.cardboard.db.GreenDaoSessionProvider;
import no.evralia.cardboard.main.vehicle.Vehicle;

public class VehicleStore {

    private static final String SHARED_PREFS_FILE_NAME = "VehicleStore";
    private static final String KEY_SELECTED_VEHICLE_ID = "KEY_SELECTED_VEHICLE_ID";

    /**
     * The DAO is static, shared by all instances and created lazily, so the greenDAO session must
     * exist before any database method first runs.
     */
    private static DBVehicleDao dao;
    private final SharedPreferences sharedPreferences;

    private static DBVehicleDao getDao() {
        if (dao == null) {
            dao = GreenDaoSessionProvider.getSession().getDBVehicleDao();
        }
        return dao;
    }

    public VehicleStore(@NonNull Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    public List<Vehicle> getVehicles() {
        // Sorted newest first by creation time, so index 0 is the most recent vehicle, which
        // delete relies on.
        List<DBVehicle> dbVehicles = getDao().queryBuilder().orderDesc(DBVehicleDao.Properties.CreatedAt).list();
        List<Vehicle> vehicles = new ArrayList<>();
        if (dbVehicles != null) {
            for (DBVehicle dbVehicle : dbVehicles) {
                vehicles.add(toDomainVehicle(dbVehicle));
            }
        }
        return vehicles;
    }

    private Vehicle toDomainVehicle(DBVehicle dbVehicle) {
        return dbVehicle != null ? new Vehicle(dbVehicle.getId(), dbVehicle.getCreatedAt(),
                dbVehicle.getName(), dbVehicle.getRegNumber(), dbVehicle.getRgbHexColor()) : null;
    }

    public void add(Vehicle vehicle) throws VehicleAlreadyExistException {
        Vehicle existing = findVehicleByRegNumber(vehicle.regNumber);
        if (existing != null) {
            throw new VehicleAlreadyExistException(existing);
        }

        // Only the id goes into preferences, so the selection stays valid whatever other fields
        // later change.
        setSelectedVehicle(vehicle);
        addOrUpdate(vehicle);
    }

    public void setSelectedVehicle(Vehicle vehicle) {
        sharedPreferences.edit().putString(KEY_SELECTED_VEHICLE_ID, vehicle.getId()).apply();
    }

    private void addOrUpdate(Vehicle vehicle) {
        // insertOrReplace keys on the id, so one call serves both add and update.
        getDao().insertOrReplace(toDbVehicle(vehicle));
    }

    private DBVehicle toDbVehicle(Vehicle vehicle) {
        return vehicle != null
                ? new DBVehicle(vehicle.getId(), vehicle.getCreatedAt(), vehicle.name, vehicle.regNumber, vehicle.rgbHexColor)
                : null;
    }

    public void delete(Vehicle vehicle) {
        // This must be checked before deleting, because getSelectedVehicle loads by id and would
        // find no row afterwards.
        boolean removeSelected = isSelectedVehicle(vehicle);
        deleteById(vehicle.getId());
        List<Vehicle> vehicles = getVehicles();
        // If no vehicles remain, the old id stays stored, and getSelectedVehicle then returns null
        // because the load finds nothing.
        if (removeSelected && vehicles != null && !vehicles.isEmpty()) {
            setSelectedVehicle(vehicles.get(0));
        }
    }

    private void deleteById(String id) {
        getDao().deleteByKey(id);
    }

    public void update(Vehicle target) throws VehicleAlreadyExistException {
        Vehicle existing = findVehicleByRegNumber(target.regNumber);
        // A vehicle that matches its own registration number is allowed, so renaming a car without
        // changing its number passes this check.
        if (existing != null && !isSameVehicle(existing, target)) {
            throw new VehicleAlreadyExistException(existing);
        }

        setSelectedVehicle(target);
        addOrUpdate(target);
    }

    public Vehicle findVehicleByRegNumber(String regNumber) {
        List<Vehicle> vehicles = getVehicles();
        if (vehicles != null) {
            for (Vehicle vehicle : vehicles) {
                // Case-insensitive, so "ab12345" matches a stored "AB12345".
                if (vehicle.regNumber.equalsIgnoreCase(regNumber)) {
                    return vehicle;
                }
            }
        }
        return null;
    }

    private boolean isSameVehicle(Vehicle v1, Vehicle v2) {
        // Identity is the id alone; the other fields may differ.
        return v1 != null && v2 != null && v1.getId().equals(v2.getId());
    }

    public Vehicle getSelectedVehicle() {
        String uuid = sharedPreferences.getString(KEY_SELECTED_VEHICLE_ID, null);
        // No stored id means no selection.
        return uuid != null ? findVehicleById(uuid) : null;
    }

    private Vehicle findVehicleById(String uuid) {
        return toDomainVehicle(getDao().load(uuid));
    }

    public boolean isSelectedVehicle(Vehicle vehicle) {
        Vehicle selectedVehicle = getSelectedVehicle();
        return isSameVehicle(vehicle, selectedVehicle);
    }

    public boolean isEmpty() {
        // count() is a long; an empty table gives 0, hence true.
        return getDao().count() <= 0;
    }
}
