// Parking server stand-in: start, active list, status, extend and stop of an account's parkings.
// Remaining and passed seconds come from the server clock, the price from the zone's rate (ZoneRoutes)
// and the minutes parked. A timed parking that has run out may still be extended for the extension period
// (services.json extensionPeriodMinutes); a parking that is stopped, or ran out longer ago than that,
// has ended and becomes an order in the account's history.
package parkoserver;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.evralia.cardboard.transport.TActiveParking;
import no.evralia.cardboard.transport.TActiveParkingResponse;
import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TExtendParkingRequest;
import no.evralia.cardboard.transport.TExtendParkingResponse;
import no.evralia.cardboard.transport.TOrderHistoryItem;
import no.evralia.cardboard.transport.TParkingStatusResponse;
import no.evralia.cardboard.transport.TPayment;
import no.evralia.cardboard.transport.TPermitCategory;
import no.evralia.cardboard.transport.TPermitCategoryType;
import no.evralia.cardboard.transport.TStartParkingRequest;
import no.evralia.cardboard.transport.TStartParkingResponse;
import no.evralia.cardboard.transport.TStopParkingRequest;
import no.evralia.cardboard.transport.TStopParkingResponse;

public final class ParkingRoutes {
    /** One step of the app's extension picker. */
    static final long MIN_EXTENSION_MINUTES = 5;

    static final class Parking {
        String id, zoneId, displayId, regNo, paymentType;
        long startMs;
        Long endMs;      // null while open-ended
        Long stoppedMs;  // set when ended
        boolean stopped; // ended by a stop request
        Double price;    // set when ended
    }

    public static void register(ParkoServer server) {
        server.post("parking/start", call -> {
            TStartParkingRequest request = call.body(TStartParkingRequest.class);
            Account account = call.account();
            List<Parking> parkings = parkings(account);
            synchronized (parkings) {
                Parking parking = new Parking();
                parking.displayId = ZoneRoutes.displayId(server, request.zoneId);
                if (request.regNo == null || request.regNo.trim().isEmpty()) {
                    throw new ServiceError(TErrorCode.INVALID_PLATE_NUMBER);
                }
                for (Parking other : parkings) {
                    if (!ended(server, account, other) && !ranOut(server, other) && other.regNo.equalsIgnoreCase(request.regNo.trim())) {
                        throw new ServiceError(TErrorCode.MULTIPLE_PARKING_ATTEMPTS_ERROR);
                    }
                }
                if (request.paymentOptionId != null) {
                    parking.paymentType = PaymentRoutes.displayType(account, request.paymentOptionId);
                }
                parking.id = UUID.randomUUID().toString();
                parking.zoneId = request.zoneId;
                parking.regNo = request.regNo.trim();
                parking.startMs = server.now();
                parking.endMs = request.durationInMinutes == null ? null : parking.startMs + request.durationInMinutes * 60_000;
                parkings.add(parking);
                TStartParkingResponse response = new TStartParkingResponse();
                response.parkingId = parking.id;
                response.totalSecondsRemaining = request.durationInMinutes == null ? null : request.durationInMinutes * 60;
                return response;
            }
        });

        server.get("parking/active", call -> {
            Account account = call.account();
            List<Parking> parkings = parkings(account);
            synchronized (parkings) {
                List<TActiveParking> items = new ArrayList<>();
                for (Parking parking : parkings) {
                    if (!ended(server, account, parking) && !ranOut(server, parking)) {
                        TActiveParking item = new TActiveParking();
                        item.parkingId = parking.id;
                        item.zoneId = parking.zoneId;
                        item.zoneDisplayId = parking.displayId;
                        item.regNo = parking.regNo;
                        item.secondsPassed = secondsPassed(server, parking);
                        item.totalSecondsRemaining = secondsRemaining(server, parking);
                        items.add(item);
                    }
                }
                TActiveParkingResponse response = new TActiveParkingResponse();
                response.items = items.toArray(new TActiveParking[0]);
                return response;
            }
        });

        server.get("parking/status/*", call -> {
            Account account = call.account();
            List<Parking> parkings = parkings(account);
            synchronized (parkings) {
                Parking parking = find(parkings, call.pathRest());
                ended(server, account, parking);
                TParkingStatusResponse response = new TParkingStatusResponse();
                response.parkingId = parking.id;
                response.zoneId = parking.zoneId;
                response.zoneDisplayId = parking.displayId;
                response.regNo = parking.regNo;
                response.secondsPassed = secondsPassed(server, parking);
                response.totalSecondsRemaining = secondsRemaining(server, parking);
                response.price = parking.price;
                return response;
            }
        });

        server.post("parking/extend", call -> {
            TExtendParkingRequest request = call.body(TExtendParkingRequest.class);
            Account account = call.account();
            List<Parking> parkings = parkings(account);
            synchronized (parkings) {
                Parking parking = find(parkings, request.parkingId);
                if (parking.stopped) {
                    throw new ServiceError(TErrorCode.PARKING_ENDED_ERROR);
                }
                if (parking.endMs == null) {
                    throw new ServiceError(TErrorCode.ILLEGAL_PARKING_EXTENSION);
                }
                if (ended(server, account, parking)) {
                    throw new ServiceError(TErrorCode.TOO_LATE_FOR_TIME_EXTENSION);
                }
                if (request.durationInMinutes == null || request.durationInMinutes < MIN_EXTENSION_MINUTES) {
                    throw new ServiceError(TErrorCode.TOO_SHORT_TIME_EXTENSION);
                }
                parking.endMs += request.durationInMinutes * 60_000;
                TExtendParkingResponse response = new TExtendParkingResponse();
                response.parkingId = parking.id;
                response.totalSecondsRemaining = secondsRemaining(server, parking);
                return response;
            }
        });

        server.post("parking/stop", call -> {
            TStopParkingRequest request = call.body(TStopParkingRequest.class);
            Account account = call.account();
            List<Parking> parkings = parkings(account);
            synchronized (parkings) {
                Parking parking = find(parkings, request.parkingId);
                if (ended(server, account, parking) || ranOut(server, parking)) {
                    if (parking.stoppedMs == null) {
                        end(server, account, parking, parking.endMs);
                    }
                    throw new ServiceError(TErrorCode.PARKING_ENDED_ERROR);
                }
                parking.stopped = true;
                end(server, account, parking, server.now());
                TStopParkingResponse response = new TStopParkingResponse();
                response.price = parking.price;
                return response;
            }
        });
    }

    private static List<Parking> parkings(Account account) {
        return account.state("parkings", ArrayList::new);
    }

    private static Parking find(List<Parking> parkings, String parkingId) {
        for (Parking parking : parkings) {
            if (parking.id.equals(parkingId)) {
                return parking;
            }
        }
        throw new ServiceError(TErrorCode.GENERIC_PARKING_ERROR, "No such parking");
    }

    private static boolean ranOut(ParkoServer server, Parking parking) {
        return parking.endMs != null && parking.endMs <= server.now();
    }

    /** True once ended; a timed parking past its end and the extension period is ended here, at its end. */
    private static boolean ended(ParkoServer server, Account account, Parking parking) {
        long period = AuthRoutes.services(server).extensionPeriodMinutes * 60_000L;
        if (parking.stoppedMs == null && parking.endMs != null && parking.endMs + period <= server.now()) {
            end(server, account, parking, parking.endMs);
        }
        return parking.stoppedMs != null;
    }

    /** Prices the started minutes with the zone's rate and records the order. */
    private static void end(ParkoServer server, Account account, Parking parking, long atMs) {
        parking.stoppedMs = atMs;
        parking.price = ZoneRoutes.price(server, parking.zoneId, (atMs - parking.startMs + 59_999) / 60_000);
        TOrderHistoryItem order = new TOrderHistoryItem();
        order.id = parking.id;
        order.name = "Parking in zone " + parking.displayId;
        order.description = parking.regNo;
        order.price = parking.price;
        order.vat = parking.price * 0.2;
        order.startTime = ParkoServer.formatDate(parking.startMs);
        order.endTime = ParkoServer.formatDate(atMs);
        order.aquiredAt = order.endTime;
        order.payment = new TPayment();
        order.payment.paidAt = order.endTime;
        order.payment.displayType = parking.paymentType;
        order.permitCategory = new TPermitCategory();
        order.permitCategory.name = "Parking";
        order.permitCategory.type = TPermitCategoryType.PARKING;
        HistoryRoutes.addOrder(account, order, AuthRoutes.services(server).provider.id);
    }

    private static long secondsPassed(ParkoServer server, Parking parking) {
        long until = parking.stoppedMs != null ? parking.stoppedMs : server.now();
        return (Math.min(until, parking.endMs != null ? parking.endMs : until) - parking.startMs) / 1000;
    }

    /** Null while open-ended, 0 once stopped, below 0 once a timed parking has run out. */
    private static Long secondsRemaining(ParkoServer server, Parking parking) {
        if (parking.stopped) {
            return 0L;
        }
        return parking.endMs == null ? null : Math.floorDiv(parking.endMs - server.now() + 999, 1000);
    }
}
