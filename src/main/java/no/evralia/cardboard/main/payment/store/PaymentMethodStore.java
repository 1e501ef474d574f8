package no.evralia.cardboard.main.payment.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.evralia.cardboard.db.DBPaymentMethod;
import no.evralia.cardboard.db.DBPaymentMethodDao;
import no.evralia.cardboard.db.GreenDaoSessionProvider;
import no.evralia.cardboard.main.payment.PaymentMethod;

/**
 * The pay service's payment methods in the PAYMENT_METHODS table; their parking providers, which
 * the table has no column for, are kept in private shared preferences.
 */
public class PaymentMethodStore {

    private static final String SHARED_PREFS_FILE_NAME = "PaymentMethodStore";
    private static final String KEY_PROVIDERS_PREFIX = "KEY_PROVIDERS_";

    private final SharedPreferences sharedPreferences;

    public PaymentMethodStore(@NonNull Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static DBPaymentMethodDao getDao() {
        return GreenDaoSessionProvider.getSession().getDBPaymentMethodDao();
    }

    public List<PaymentMethod> getPaymentMethods() {
        List<PaymentMethod> methods = new ArrayList<>();
        for (DBPaymentMethod dbMethod : getDao().loadAll()) {
            PaymentMethod method = new PaymentMethod();
            method.methodId = dbMethod.getPaymentMethodId();
            method.name = dbMethod.getPaymentMethodName();
            method.sourceName = dbMethod.getSourceName();
            method.agreementUrl = dbMethod.getAgreementUrl();
            Set<String> providers = sharedPreferences.getStringSet(KEY_PROVIDERS_PREFIX + method.methodId, null);
            method.parkingProviders = providers != null ? providers.toArray(new String[0]) : new String[0];
            methods.add(method);
        }
        return methods;
    }

    /**
     * Replaces every stored method with these.
     */
    public void savePaymentMethods(List<PaymentMethod> paymentMethods) {
        getDao().deleteAll();
        SharedPreferences.Editor editor = sharedPreferences.edit().clear();
        for (PaymentMethod method : paymentMethods) {
            getDao().insertOrReplace(new DBPaymentMethod(method.methodId, method.name, method.sourceName, method.agreementUrl, null));
            editor.putStringSet(KEY_PROVIDERS_PREFIX + method.methodId, new HashSet<>(Arrays.asList(method.parkingProviders)));
        }
        editor.apply();
    }
}
