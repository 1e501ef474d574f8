package no.evralia.cardboard.main.product;

import android.view.View;

import no.evralia.cardboard.main.product.permit.PermitProduct;

public interface ProductListListener {

    void onProductClicked(View view, PermitProduct permitProduct);
}
