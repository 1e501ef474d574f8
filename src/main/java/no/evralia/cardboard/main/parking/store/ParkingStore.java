package no.evralia.cardboard.main.parking.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.evralia.cardboard.db.DBParking;
import no.evralia.cardboard.db.DBParkingDao;
import no.evralia.cardboard.db.GreenDaoSessionProvider;
import no.evralia.cardboard.main.parking.Parking;

/**
 * Parkings live in the database through the DAO, keyed by parking id.
 */
public class ParkingStore {

    private static DBParkingDao getDao() {
        return GreenDaoSessionProvider.getSession().getDBParkingDao();
    }

    public void addOrUpdate(Parking parking) {
        getDao().insertOrReplace(toDbParking(parking));
    }

    public Parking findParking(String parkingId) {
        return parkingId != null ? toDomainParking(getDao().load(parkingId)) : null;
    }

    public void delete(Parking parking) {
        getDao().deleteByKey(parking.parkingId);
    }

    public boolean isEmpty() {
        return getDao().count() <= 0;
    }

    /**
     * Ongoing parkings first, then by end date, the latest first.
     */
    public List<Parking> getSortedParkings() {
        List<Parking> parkings = new ArrayList<>();
        for (DBParking dbParking : getDao().loadAll()) {
            parkings.add(toDomainParking(dbParking));
        }
        Collections.sort(parkings, new Comparator<Parking>() {
            @Override
            public int compare(Parking p1, Parking p2) {
                long end1 = p1.endDate != null ? p1.endDate.getTime() : Long.MAX_VALUE;
                long end2 = p2.endDate != null ? p2.endDate.getTime() : Long.MAX_VALUE;
                return Long.compare(end2, end1);
            }
        });
        return parkings;
    }

    public List<Parking> getActiveParkings() {
        List<Parking> active = new ArrayList<>();
        for (Parking parking : getSortedParkings()) {
            if (parking.isActive()) {
                active.add(parking);
            }
        }
        return active;
    }

    private DBParking toDbParking(Parking parking) {
        return new DBParking(parking.parkingId, parking.regNumber, parking.zoneId, parking.displayZoneId,
                parking.startDate, parking.endDate, parking.price, parking.secondsPassed, parking.secondsRemaining,
                parking.getExtensionMinutes(), parking.isStopConfirmed(), parking.isExpiryConfirmed());
    }

    private Parking toDomainParking(DBParking dbParking) {
        if (dbParking == null) {
            return null;
        }
        Parking parking = new Parking(dbParking.getParkingId(), dbParking.getRegNumber(), dbParking.getZoneId());
        parking.displayZoneId = dbParking.getDisplayZoneId();
        parking.startDate = dbParking.getStartDate();
        parking.endDate = dbParking.getEndDate();
        parking.price = dbParking.getPrice();
        parking.secondsPassed = dbParking.getElapsedTime() != null ? dbParking.getElapsedTime() : 0;
        parking.secondsRemaining = dbParking.getSecondsRemaining();
        parking.setExtensionPeriodMinutes(dbParking.getExtensionPeriodMinutes() != null ? dbParking.getExtensionPeriodMinutes() : 0);
        parking.setStopConfirmed(Boolean.TRUE.equals(dbParking.getStopConfirmed()));
        parking.setExpiryConfirmed(Boolean.TRUE.equals(dbParking.getExpiryConfirmed()));
        return parking;
    }
}
