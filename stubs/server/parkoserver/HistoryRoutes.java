// Parking server stand-in: the account's order history, per provider and paged newest first, and
// e-mailed receipts. Orders come from stopped parkings (ParkingRoutes) and bought permits
// (ProductRoutes); a receipt is recorded against its order instead of being mailed.
package parkoserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TOrderHistoryItem;
import no.evralia.cardboard.transport.TOrderHistoryResponse;
import no.evralia.cardboard.transport.TSendReceiptRequest;
import no.evralia.cardboard.transport.TSendReceiptResponse;

public final class HistoryRoutes {

    public static void register(ParkoServer server) {
        server.get("history/orders", call -> {
            Account account = call.account();
            String providerId = call.query("providerId");
            int page = Integer.parseInt(call.query("page"));
            int pageSize = Integer.parseInt(call.query("pageSize"));
            Map<String, String> providers = providers(account);
            List<TOrderHistoryItem> matching = new ArrayList<>();
            List<TOrderHistoryItem> orders = orders(account);
            synchronized (orders) {
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (providerId == null || providerId.equals(providers.get(orders.get(i).id))) {
                        matching.add(orders.get(i));
                    }
                }
            }
            int from = Math.min(page * pageSize, matching.size());
            int to = Math.min(from + pageSize, matching.size());
            TOrderHistoryResponse response = new TOrderHistoryResponse();
            response.orders = matching.subList(from, to).toArray(new TOrderHistoryItem[0]);
            response.hasMorePages = to < matching.size();
            return response;
        });
        server.post("history/receipt", call -> {
            Account account = call.account();
            TSendReceiptRequest request = call.body(TSendReceiptRequest.class);
            if (request.email == null || !request.email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ServiceError(TErrorCode.INVALID_EMAIL_FORMAT);
            }
            TOrderHistoryItem order = null;
            List<TOrderHistoryItem> orders = orders(account);
            synchronized (orders) {
                for (TOrderHistoryItem o : orders) {
                    if (o.id.equals(request.orderId)) {
                        order = o;
                    }
                }
            }
            if (order == null) {
                throw new ServiceError(TErrorCode.NO_SUCH_PARKING_HISTORY_ITEM);
            }
            receipts(account, order.id).add(request.email);
            TSendReceiptResponse response = new TSendReceiptResponse();
            response.reportHtml = "<html><body><h1>" + order.name + "</h1><p>" + order.description + "</p><p>"
                    + String.format(java.util.Locale.US, "%.2f", order.price == null ? 0 : order.price)
                    + "</p><p>" + order.aquiredAt + "</p></body></html>";
            return response;
        });
    }

    /** Appends an order to the account's history under the provider that sold it. */
    public static void addOrder(Account account, TOrderHistoryItem order, String providerId) {
        providers(account).put(order.id, providerId);
        List<TOrderHistoryItem> orders = orders(account);
        synchronized (orders) {
            orders.add(order);
        }
    }

    /** The addresses receipts of an order were sent to, oldest first. */
    public static List<String> receipts(Account account, String orderId) {
        Map<String, List<String>> receipts = account.state("receipts", ConcurrentHashMap::new);
        return receipts.computeIfAbsent(orderId, id -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    static List<TOrderHistoryItem> orders(Account account) {
        return account.state("orders", ArrayList::new);
    }

    private static Map<String, String> providers(Account account) {
        return account.state("orderProviders", ConcurrentHashMap::new);
    }
}
