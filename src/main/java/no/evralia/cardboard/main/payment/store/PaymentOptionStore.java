package no.evralia.cardboard.main.payment.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import no.evralia.cardboard.db.DBPaymentOption;
import no.evralia.cardboard.db.DBPaymentOptionDao;
import no.evralia.cardboard.db.GreenDaoSessionProvider;
import no.evralia.cardboard.main.payment.PaymentOption;
import no.evralia.cardboard.main.payment.PaymentOptionCategory;

/**
 * The account's payment options as last fetched, newest first, in the PAYMENT_OPTIONS table. The
 * table has no column for the parking providers, so they and the selected option's id are kept
 * in private shared preferences.
 */
public class PaymentOptionStore {

    private static final String SHARED_PREFS_FILE_NAME = "PaymentOptionStore";
    private static final String KEY_SELECTED_PAYMENT_OPTION_ID = "KEY_SELECTED_PAYMENT_OPTION_ID";
    private static final String KEY_PROVIDERS_PREFIX = "KEY_PROVIDERS_";

    private final SharedPreferences sharedPreferences;

    public PaymentOptionStore(@NonNull Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    private static DBPaymentOptionDao getDao() {
        return GreenDaoSessionProvider.getSession().getDBPaymentOptionDao();
    }

    public List<PaymentOption> getPaymentOptions() {
        List<PaymentOption> options = new ArrayList<>();
        for (DBPaymentOption dbOption : getDao().queryBuilder().orderDesc(DBPaymentOptionDao.Properties.CreatedAt).list()) {
            options.add(toDomain(dbOption));
        }
        return options;
    }

    /**
     * Replaces every stored option with these.
     */
    public void savePaymentOptions(List<PaymentOption> paymentOptions) {
        getDao().deleteAll();
        for (PaymentOption option : paymentOptions) {
            add(option);
        }
    }

    public void add(PaymentOption option) {
        getDao().insertOrReplace(new DBPaymentOption(option.getReferenceId(), option.createdAt, option.sourceName,
                option.caption, option.expiryDate, option.deletable, option.editable,
                option.category != null ? option.category.ordinal() : null));
        sharedPreferences.edit().putStringSet(KEY_PROVIDERS_PREFIX + option.getReferenceId(),
                new HashSet<>(Arrays.asList(option.parkingProviders))).apply();
    }

    public void delete(PaymentOption option) {
        getDao().deleteByKey(option.getReferenceId());
        sharedPreferences.edit().remove(KEY_PROVIDERS_PREFIX + option.getReferenceId()).apply();
    }

    public PaymentOption findPaymentOptionById(String referenceId) {
        return referenceId != null ? toDomain(getDao().load(referenceId)) : null;
    }

    public boolean hasPaymentOptions() {
        return getDao().count() > 0;
    }

    public void setSelectedPaymentOption(PaymentOption paymentOption) {
        sharedPreferences.edit().putString(KEY_SELECTED_PAYMENT_OPTION_ID, paymentOption.getReferenceId()).apply();
    }

    /**
     * Null when none was selected or the selected one is no longer stored.
     */
    public PaymentOption getSelectedPaymentOption() {
        return findPaymentOptionById(sharedPreferences.getString(KEY_SELECTED_PAYMENT_OPTION_ID, null));
    }

    private PaymentOption toDomain(DBPaymentOption dbOption) {
        if (dbOption == null) {
            return null;
        }
        PaymentOption option = new PaymentOption(dbOption.getReferenceId());
        option.createdAt = dbOption.getCreatedAt();
        option.sourceName = dbOption.getSourceName();
        option.caption = dbOption.getCaption();
        option.expiryDate = dbOption.getExpiryDate();
        option.deletable = Boolean.TRUE.equals(dbOption.getDeletable());
        option.editable = Boolean.TRUE.equals(dbOption.getEditable());
        Integer category = dbOption.getCategory();
        option.category = category != null ? PaymentOptionCategory.values()[category] : null;
        Set<String> providers = sharedPreferences.getStringSet(KEY_PROVIDERS_PREFIX + dbOption.getReferenceId(), null);
        option.parkingProviders = providers != null ? providers.toArray(new String[0]) : new String[0];
        return option;
    }
}
