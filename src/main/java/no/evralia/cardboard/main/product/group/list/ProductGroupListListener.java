package no.evralia.cardboard.main.product.group.list;

import android.view.View;

import no.evralia.cardboard.main.product.group.PermitProductGroup;

public interface ProductGroupListListener {

    void onProductGroupClicked(View view, PermitProductGroup productGroup);
}
