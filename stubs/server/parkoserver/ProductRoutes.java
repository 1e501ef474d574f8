// Parking server stand-in: the permit shop and the account's permits. Product groups come from
// data/products.json; a bought permit is made from its variant and the submitted fields, valid from
// today's midnight for the variant's days, and becomes an order in the account's history.
package parkoserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import no.evralia.cardboard.transport.TErrorCode;
import no.evralia.cardboard.transport.TFormField;
import no.evralia.cardboard.transport.TFormFieldValue;
import no.evralia.cardboard.transport.TOrderHistoryItem;
import no.evralia.cardboard.transport.TPayment;
import no.evralia.cardboard.transport.TPermit;
import no.evralia.cardboard.transport.TPermitAction;
import no.evralia.cardboard.transport.TPermitActionType;
import no.evralia.cardboard.transport.TPermitAquisitionRequest;
import no.evralia.cardboard.transport.TPermitAquisitionResponse;
import no.evralia.cardboard.transport.TPermitCategory;
import no.evralia.cardboard.transport.TPermitListResponse;
import no.evralia.cardboard.transport.TPermitProduct;
import no.evralia.cardboard.transport.TPermitProductGroup;
import no.evralia.cardboard.transport.TPermitProductListResponse;
import no.evralia.cardboard.transport.TPermitUpdateRequest;
import no.evralia.cardboard.transport.TPermitUpdateResponse;
import no.evralia.cardboard.transport.TProductVariant;

public final class ProductRoutes {

    /** A group as the data file holds it. */
    public static final class Group {
        public TPermitCategory category;
        public List<Product> products = new ArrayList<>();
    }

    public static final class Product {
        public String providerId, name, description;
        public List<Variant> variants = new ArrayList<>();
    }

    /** A variant with its validity in days, its stock (null: unlimited) and the actions its permits allow. */
    public static final class Variant {
        public String id, scope, description, termsUrl;
        public int priceCents, days;
        public Integer stock;
        public TFormField[] formFields;
        public TPermitAction[] actions;
    }

    private static List<Group> groups;

    /** The shop's groups, loaded at start; tests may change them. */
    public static List<Group> groups() {
        return groups;
    }

    public static void register(ParkoServer server) {
        groups = server.data("products.json", new TypeToken<List<Group>>() { }.getType());
        server.get("products", call -> {
            TPermitProductListResponse response = new TPermitProductListResponse();
            synchronized (groups) {
                response.productGroups = new TPermitProductGroup[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    response.productGroups[i] = toTransport(server, groups.get(i));
                }
            }
            return response;
        });
        server.get("permits", call -> {
            TPermitListResponse response = new TPermitListResponse();
            List<TPermit> permits = permits(call.account());
            synchronized (permits) {
                response.permits = permits.toArray(new TPermit[0]);
            }
            return response;
        });
        server.post("products/aquire", call -> aquire(server, call.account(), call.body(TPermitAquisitionRequest.class)));
        server.post("permits/update", call -> update(server, call.account(), call.body(TPermitUpdateRequest.class)));
    }

    static List<TPermit> permits(Account account) {
        return account.state("permits", ArrayList::new);
    }

    private static TPermitAquisitionResponse aquire(ParkoServer server, Account account, TPermitAquisitionRequest request) {
        Group group = null;
        Product product = null;
        Variant variant = null;
        synchronized (groups) {
            for (Group g : groups) {
                for (Product p : g.products) {
                    for (Variant v : p.variants) {
                        if (v.id.equals(request.productVariantId)) {
                            group = g;
                            product = p;
                            variant = v;
                        }
                    }
                }
            }
            if (variant == null) {
                throw new ServiceError(TErrorCode.NO_SUCH_PERMIT_PRODUCT_VARIANT);
            }
            if (variant.stock != null && variant.stock <= 0) {
                throw new ServiceError(TErrorCode.PRODUCT_OUT_OF_STOCK);
            }
            String paymentType = null;
            if (variant.priceCents > 0) {
                if (request.paymentOptionId == null) {
                    throw new ServiceError(TErrorCode.NO_SUCH_PAYMENT_OPTION);
                }
                paymentType = PaymentRoutes.displayType(account, request.paymentOptionId);
            }
            if (variant.stock != null) {
                variant.stock--;
            }
            TPermit permit = new TPermit();
            permit.id = UUID.randomUUID().toString();
            permit.category = group.category;
            permit.name = product.name;
            permit.scope = variant.scope;
            permit.actions = variant.actions;
            permit.formFields = new TFormField[variant.formFields == null ? 0 : variant.formFields.length];
            for (int i = 0; i < permit.formFields.length; i++) {
                TFormField field = server.gson.fromJson(server.gson.toJson(variant.formFields[i]), TFormField.class);
                field.value = valueOf(request.formData, field.name, field.value);
                permit.formFields[i] = field;
            }
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(server.now());
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            permit.validFrom = ParkoServer.formatDate(start.getTimeInMillis());
            start.add(Calendar.DAY_OF_MONTH, variant.days);
            permit.expiresAt = ParkoServer.formatDate(start.getTimeInMillis());
            List<TPermit> permits = permits(account);
            synchronized (permits) {
                permits.add(permit);
            }
            HistoryRoutes.addOrder(account, order(server, permit, variant, paymentType), product.providerId);
            TPermitAquisitionResponse response = new TPermitAquisitionResponse();
            response.permit = permit;
            return response;
        }
    }

    private static TOrderHistoryItem order(ParkoServer server, TPermit permit, Variant variant, String paymentType) {
        TOrderHistoryItem order = new TOrderHistoryItem();
        order.id = permit.id;
        order.name = permit.name;
        order.description = permit.scope;
        order.price = variant.priceCents / 100.0;
        order.vat = order.price * 0.2;
        order.aquiredAt = ParkoServer.formatDate(server.now());
        order.startTime = permit.validFrom;
        order.endTime = permit.expiresAt;
        order.permitCategory = permit.category;
        if (paymentType != null) {
            order.payment = new TPayment();
            order.payment.paidAt = order.aquiredAt;
            order.payment.displayType = paymentType;
        }
        return order;
    }

    private static TPermitUpdateResponse update(ParkoServer server, Account account, TPermitUpdateRequest request) {
        List<TPermit> permits = permits(account);
        synchronized (permits) {
            TPermit permit = null;
            for (TPermit p : permits) {
                if (p.id.equals(request.permitId)) {
                    permit = p;
                }
            }
            if (permit == null) {
                throw new ServiceError(TErrorCode.NO_SUCH_PERMIT);
            }
            boolean allowed = false;
            for (TPermitAction action : permit.actions == null ? new TPermitAction[0] : permit.actions) {
                allowed |= request.action != null && action.type == request.action;
            }
            if (!allowed) {
                throw new ServiceError(TErrorCode.PERMIT_ACTION_NOT_SUPPORTED);
            }
            TPermitUpdateResponse response = new TPermitUpdateResponse();
            switch (request.action) {
                case EDIT:
                    for (TFormField field : permit.formFields) {
                        if (field.editable) {
                            field.value = valueOf(request.formData, field.name, field.value);
                        }
                    }
                    response.permit = permit;
                    break;
                case CANCEL:
                    permit.expiresAt = ParkoServer.formatDate(server.now());
                    TPermitAction delete = new TPermitAction();
                    delete.type = TPermitActionType.DELETE;
                    delete.name = "Delete";
                    permit.actions = new TPermitAction[]{delete};
                    response.permit = permit;
                    break;
                case DELETE:
                    permits.remove(permit);
                    break;
            }
            return response;
        }
    }

    private static String valueOf(TFormFieldValue[] formData, String name, String fallback) {
        if (formData != null) {
            for (TFormFieldValue value : formData) {
                if (name.equals(value.name)) {
                    return value.value;
                }
            }
        }
        return fallback;
    }

    private static TPermitProductGroup toTransport(ParkoServer server, Group group) {
        TPermitProductGroup tGroup = new TPermitProductGroup();
        tGroup.category = group.category;
        tGroup.products = new TPermitProduct[group.products.size()];
        for (int i = 0; i < tGroup.products.length; i++) {
            Product product = group.products.get(i);
            TPermitProduct tProduct = new TPermitProduct();
            tProduct.providerId = product.providerId;
            tProduct.name = product.name;
            tProduct.description = product.description;
            tProduct.variants = new TProductVariant[product.variants.size()];
            for (int j = 0; j < tProduct.variants.length; j++) {
                Variant variant = product.variants.get(j);
                TProductVariant tVariant = new TProductVariant();
                tVariant.id = variant.id;
                tVariant.scope = variant.scope;
                tVariant.priceCents = variant.priceCents;
                tVariant.description = variant.description;
                tVariant.termsUrl = variant.termsUrl == null ? null : server.baseUrl() + variant.termsUrl;
                tVariant.formFields = variant.formFields;
                tVariant.availability = new TProductVariant.Availability();
                tVariant.availability.itemsInStock = variant.stock;
                tVariant.availability.inStock = variant.stock == null || variant.stock > 0;
                tProduct.variants[j] = tVariant;
            }
            tGroup.products[i] = tProduct;
        }
        return tGroup;
    }
}
