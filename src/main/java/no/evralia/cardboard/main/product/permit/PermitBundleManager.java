package no.evralia.cardboard.main.product.permit;

import android.content.Intent;
import android.os.Bundle;

/**
 * Puts a permit into a bundle or a result intent and reads it back; a null permit reads back as null.
 */
public class PermitBundleManager {
    private static final String EXTRA_PERMIT = "EXTRA_PERMIT";

    public static Bundle createBundle(Permit permit) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_PERMIT, permit);
        return bundle;
    }

    public static Permit extractPermit(Bundle bundle) {
        return bundle != null ? (Permit) bundle.getSerializable(EXTRA_PERMIT) : null;
    }

    public static Intent createResultIntent(Permit permit) {
        Intent intent = new Intent();
        intent.putExtras(createBundle(permit));
        return intent;
    }
}
