/*
 * Request to acquire a product variant with one payment option and form data.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TPermitAquisitionRequest implements Serializable {
    public String productVariantId;
    public String paymentOptionId;
    public TFormFieldValue[] formData;
}
