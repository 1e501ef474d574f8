/*
 * Converts the server's transport objects (the T-prefixed types) into the app's category, product
 * group, product, variant, permit and action models, and maps an action type back to its transport
 * form for update requests. Each list converter returns null for a null array, and otherwise a new
 * ArrayList in input order. Per-item converters copy fields one by one and call the nested
 * converters, so a product group brings in its category, its products and their variants. Date
 * strings go through DateParser, and form field definitions go through InputFieldMarshaller.
 * Unmapped enum values become UNKNOWN for categories and null for actions.
 */
package no.evralia.cardboard.main.product.comm;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import no.evralia.cardboard.input.field.InputFieldMarshaller;
import no.evralia.cardboard.main.product.group.PermitCategory;
import no.evralia.cardboard.main.product.group.PermitCategoryType;
import no.evralia.cardboard.main.product.group.PermitProductGroup;
import no.evralia.cardboard.main.product.permit.Permit;
import no.evralia.cardboard.main.product.permit.PermitAction;
import no.evralia.cardboard.main.product.permit.PermitActionType;
import no.evralia.cardboard.main.product.permit.PermitProduct;
import no.evralia.cardboard.main.product.permit.ProductVariant;
import no.evralia.cardboard.transport.TPermit;
import no.evralia.cardboard.transport.TPermitAction;
import no.evralia.cardboard.transport.TPermitActionType;
import no.evralia.cardboard.transport.TPermitCategory;
import no.evralia.cardboard.transport.TPermitCategoryType;
import no.evralia.cardboard.transport.TPermitProduct;
import no.evralia.cardboard.transport.TPermitProductGroup;
import no.evralia.cardboard.transport.TProductVariant;
import no.evralia.cardboard.utils.date.DateParser;

public class PermitProductMarshaller {

    /**
     * A null array gives null, not an empty list. Each group gets a new PermitProductGroup, and
     * products is assigned only when the transport group has an array; otherwise the field keeps
     * the value PermitProductGroup starts with.
     */
    public static List<PermitProductGroup> toPermitProductGroups(TPermitProductGroup[] tPermitProductsGroups) {
        List<PermitProductGroup> result = null;
        if (tPermitProductsGroups != null) {
            result = new ArrayList<>();
            for (TPermitProductGroup tGroup : tPermitProductsGroups) {
                final PermitProductGroup productGroup = new PermitProductGroup();
                productGroup.category = toPermitCategory(tGroup.category);
                if (tGroup.products != null) {
                    productGroup.products = toPermitProducts(tGroup.products);
                }
                result.add(productGroup);
            }
        }
        return result;
    }

    private static List<PermitProduct> toPermitProducts(TPermitProduct[] tPermitProducts) {
        List<PermitProduct> result = null;
        if (tPermitProducts != null) {
            result = new ArrayList<>();
            for (TPermitProduct tProduct : tPermitProducts) {
                final PermitProduct permitProduct = toPermitProduct(tProduct);
                if (permitProduct != null) {
                    result.add(permitProduct);
                }
            }
        }
        return result;
    }

    private static PermitProduct toPermitProduct(TPermitProduct tProduct) {
        final PermitProduct permitProduct = new PermitProduct();
        permitProduct.providerId = tProduct.providerId;
        permitProduct.name = tProduct.name;
        permitProduct.description = tProduct.description;
        // A variant list is null when the transport product has no variants array.
        permitProduct.variants = toProductVariants(tProduct.variants);
        return permitProduct;
    }

    /**
     * Public so a permit's category and a product group's category are converted the same way. A
     * null category gives null, and a non-null one always gets a type, at worst UNKNOWN.
     */
    public static PermitCategory toPermitCategory(TPermitCategory tCategory) {
        PermitCategory permitCategory = null;
        if (tCategory != null) {
            permitCategory = new PermitCategory();
            permitCategory.name = tCategory.name;
            permitCategory.type = toPermitCategoryType(tCategory.type);
            permitCategory.startActionText = tCategory.startActionText;
            permitCategory.aquireActionText = tCategory.aquireActionText;
        }
        return permitCategory;
    }

    /**
     * Null array gives null; otherwise each transport permit goes through toPermit in order.
     */
    public static List<Permit> toPermits(TPermit[] tPermits) {
        List<Permit> result = null;
        if (tPermits != null) {
            result = new ArrayList<>();
            for (TPermit tPermit : tPermits) {
                final Permit permit = toPermit(tPermit);
                if (permit != null) {
                    result.add(permit);
                }
            }
        }
        return result;
    }


    /**
     * Maps each constant by name instead of using valueOf, so a null type or a transport constant
     * with no case here yields UNKNOWN instead of throwing. For example, PARKING maps to PARKING,
     * and null maps to UNKNOWN.
     */
    private static PermitCategoryType toPermitCategoryType(TPermitCategoryType tCategoryType) {
        if (tCategoryType != null) {
            switch (tCategoryType) {
                case STUDDED_TIRES_TICKET:
                    return PermitCategoryType.STUDDED_TIRES_TICKET;
                case AUTOPARK:
                    return PermitCategoryType.AUTOPARK;
                case CRAFTSMAN_PERMIT:
                    return PermitCategoryType.CRAFTSMAN_PERMIT;
                case RESIDENT_PERMIT:
                    return PermitCategoryType.RESIDENT_PERMIT;
                case COMPANY_PERMIT:
                    return PermitCategoryType.COMPANY_PERMIT;
                case PERMIT:
                    return PermitCategoryType.PERMIT;
                case PARKING:
                    return PermitCategoryType.PARKING;
                default:
                    break;
            }
        }
        return PermitCategoryType.UNKNOWN;
    }

    private static List<ProductVariant> toProductVariants(TProductVariant[] tVariants) {
        List<ProductVariant> result = null;
        if (tVariants != null) {
            result = new ArrayList<>();
            for (TProductVariant tVar : tVariants) {
                final ProductVariant variant = toProductVariant(tVar);
                if (variant != null) {
                    result.add(variant);
                }
            }
        }
        return result;
    }

    /**
     * The id goes in through the constructor. availability is read without a null check, so every
     * transport variant must carry an availability object: itemsInStock becomes availability and
     * inStock becomes inStock.
     */
    private static ProductVariant toProductVariant(TProductVariant tVariant) {
        final ProductVariant productVariant = new ProductVariant(tVariant.id);
        productVariant.scope = tVariant.scope;
        productVariant.priceCents = tVariant.priceCents;
        productVariant.description = tVariant.description;
        productVariant.termsUrl = tVariant.termsUrl;
        productVariant.availability = tVariant.availability.itemsInStock;
        productVariant.inStock = tVariant.availability.inStock;
        productVariant.inputFieldDefinitions = InputFieldMarshaller.toInputDefinitions(tVariant.formFields);
        return productVariant;
    }


    /**
     * Public because ProductFacade also uses it for the single permit returned by acquisition and
     * update calls. validFrom and expiresAt arrive as strings and are parsed by DateParser.
     */
    public static Permit toPermit(TPermit tPermit) {
        final Permit permit = new Permit();
        permit.id = tPermit.id;
        permit.category = toPermitCategory(tPermit.category);
        permit.name = tPermit.name;
        permit.scope = tPermit.scope;
        permit.inputFieldDefinitions = InputFieldMarshaller.toInputDefinitions(tPermit.formFields);
        permit.validFrom = DateParser.parseDateTime(tPermit.validFrom);
        permit.expiresAt = DateParser.parseDateTime(tPermit.expiresAt);
        permit.actions = toPermitActions(tPermit.actions);
        return permit;
    }

    /**
     * Unlike the other list converters, this one adds every element, including actions whose type
     * maps to null.
     */
    private static List<PermitAction> toPermitActions(TPermitAction[] tActionsArray) {
        List<PermitAction> result = null;
        if (tActionsArray != null) {
            result = new ArrayList<>();
            for (TPermitAction tAction : tActionsArray) {
                result.add(toPermitAction(tAction));
            }
        }
        return result;
    }

    private static PermitAction toPermitAction(TPermitAction tAction) {
        final PermitAction permitAction = new PermitAction();
        permitAction.type = toPermitActionType(tAction.type);
        permitAction.name = tAction.name;
        return permitAction;
    }

    /**
     * A null or unmapped transport type gives null, so PermitAction.type can be null.
     */
    @Nullable
    private static PermitActionType toPermitActionType(TPermitActionType tType) {
        if (tType != null) {
            switch (tType) {
                case EDIT:
                    return PermitActionType.EDIT;
                case CANCEL:
                    return PermitActionType.CANCEL;
                case DELETE:
                    return PermitActionType.DELETE;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Reverse of toPermitActionType. actionType must not be null, because a Java switch on a null
     * enum throws NullPointerException; a constant with no case here gives null.
     */
    public static TPermitActionType toTransportPermitActionType(PermitActionType actionType) {
        TPermitActionType type = null;
        switch (actionType) {
            case EDIT:
                type = TPermitActionType.EDIT;
                break;
            case CANCEL:
                type = TPermitActionType.CANCEL;
                break;
            case DELETE:
                type = TPermitActionType.DELETE;
                break;
            default:
                break;
        }
        return type;
    }
}
