/*
 * Fetches a provider's order history twenty orders at a time and sends receipts by email.
 * loadFirstPage resets the page counter and then loadNextPage continues from it; each successful
 * response advances the counter by one and sets hasMorePages from the server's flag. Page state
 * lives in each instance, while the first-page cache is a static field shared by every instance.
 * Server transport objects are mapped to OrderHistoryItem and Payment before they reach callers.
 */
package no.evralia.cardboard.main.history.comm;

import android.content.Context;
import android.net.Uri;

import com.glt.aquarius_http.RequestExecutor;
import com.glt.aquarius_http.exception.RequestExecutorException;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.comm.RequestExecutorFactory;
import no.evralia.cardboard.comm.RequestFactory;
import no.evralia.cardboard.main.history.OrderHistoryItem;
import no.evralia.cardboard.main.history.Payment;
import no.evralia.cardboard.main.product.comm.PermitProductMarshaller;
import no.evralia.cardboard.transport.TOrderHistoryItem;
import no.evralia.cardboard.transport.TOrderHistoryResponse;
import no.evralia.cardboard.transport.TSendReceiptRequest;
import no.evralia.cardboard.transport.TSendReceiptResponse;
import no.evralia.cardboard.utils.date.DateParser;

/**
 * Loads a provider's order history page by page and sends receipts. The first page is cached for
 * all instances, so a new screen can show it at once. No next page is offered before a page has
 * loaded or after a load failed.
 */
public class HistoryFacade {
    private static final String PATH_ORDER_HISTORY = "history/orders";
    private static final String PATH_SEND_RECEIPT = "history/receipt";
    private static final int PAGE_SIZE = 20;
    /**
     * Static, so it outlives this facade and is shared across screens until clearCache.
     */
    private static List<OrderHistoryItem> firstPageCache;

    private final RequestExecutor requestExecutor;
    /**
     * Zero-based index of the page the next request asks for.
     */
    private int nextPage;
    private boolean hasMorePages;

    public HistoryFacade(Context context) {
        requestExecutor = RequestExecutorFactory.create(context);
    }

    /**
     * An empty cached page counts as no cache.
     */
    public boolean hasCachedItems() {
        return firstPageCache != null && !firstPageCache.isEmpty();
    }

    public List<OrderHistoryItem> getFirstPageCache() {
        return firstPageCache;
    }

    public boolean hasMorePages() {
        return hasMorePages;
    }

    public void clearCache() {
        firstPageCache = null;
    }

    /**
     * Call this before loadNextPage; it restarts paging at page 0.
     */
    public List<OrderHistoryItem> loadFirstPage(String providerId) throws RequestExecutorException {
        nextPage = 0;
        List<OrderHistoryItem> items = loadPage(providerId);
        // A null result leaves the earlier cache in place.
        if (items != null) {
            firstPageCache = items;
        }
        return items;
    }

    /**
     * Uses the counter left by the previous call; without a prior loadFirstPage on this instance
     * it fetches page 0 and caches nothing.
     */
    public List<OrderHistoryItem> loadNextPage(String providerId) throws RequestExecutorException {
        return loadPage(providerId);
    }

    private List<OrderHistoryItem> loadPage(String providerId) throws RequestExecutorException {
        // Reset before the request, so a thrown exception or a null reply leaves no next page
        // offered.
        hasMorePages = false;
        // For providerId "a b" on the first call this yields
        // history/orders?providerId=a%20b&page=0&pageSize=20.
        String path = PATH_ORDER_HISTORY + "?providerId=" + Uri.encode(providerId) + "&page=" + nextPage + "&pageSize=" + PAGE_SIZE;
        TOrderHistoryResponse tResponse = (TOrderHistoryResponse) requestExecutor.execute(
                RequestFactory.createGetRequest(path), TOrderHistoryResponse.class);
        // A null reply neither advances the page nor offers a next one.
        if (tResponse == null) {
            return null;
        }
        // Advances only after a reply, so a failed page is requested again by the next call.
        nextPage++;
        hasMorePages = tResponse.hasMorePages;
        List<OrderHistoryItem> items = new ArrayList<>();
        // A reply without orders gives an empty list rather than null.
        if (tResponse.orders != null) {
            for (TOrderHistoryItem tItem : tResponse.orders) {
                items.add(toOrderHistoryItem(tItem));
            }
        }
        return items;
    }

    /**
     * Posts the order id and address; returns the reply's reportHtml, or null when there is no
     * reply.
     */
    public String sendReceipt(String itemId, String email) throws RequestExecutorException {
        TSendReceiptRequest tRequest = new TSendReceiptRequest();
        tRequest.orderId = itemId;
        tRequest.email = email;
        TSendReceiptResponse tResponse = (TSendReceiptResponse) requestExecutor.execute(
                RequestFactory.createPostRequest(PATH_SEND_RECEIPT, tRequest), TSendReceiptResponse.class);
        return tResponse != null ? tResponse.reportHtml : null;
    }

    /**
     * Dates go through DateParser and the category through PermitProductMarshaller; the other
     * fields are copied as they are.
     */
    private static OrderHistoryItem toOrderHistoryItem(TOrderHistoryItem tItem) {
        OrderHistoryItem item = new OrderHistoryItem();
        item.id = tItem.id;
        item.name = tItem.name;
        item.description = tItem.description;
        item.price = tItem.price;
        item.vat = tItem.vat;
        item.aquiredDate = DateParser.parseDateTime(tItem.aquiredAt);
        item.startDate = DateParser.parseDateTime(tItem.startTime);
        item.endDate = DateParser.parseDateTime(tItem.endTime);
        item.permitCategory = PermitProductMarshaller.toPermitCategory(tItem.permitCategory);
        // An order without payment data keeps a null payment.
        if (tItem.payment != null) {
            item.payment = new Payment();
            item.payment.paidDate = DateParser.parseDateTime(tItem.payment.paidAt);
            item.payment.displayType = tItem.payment.displayType;
        }
        return item;
    }
}
