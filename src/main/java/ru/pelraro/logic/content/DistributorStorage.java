/*
 * Keeps the name of the distributor the app came from, cached in memory and persisted in the
 * default SharedPreferences under one key. subscribe asks CommonDataManager for the value and
 * passes a callback whose listener stores each received string through setDistributor.
 * setDistributor updates the cache and the preference together. Reads prefer the cached value,
 * then the stored one, then a built-in default.
 */
package ru.pelraro.logic.content;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import javax.annotation.Nullable;

import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.util.analytics.Distributors;

public class DistributorStorage {
    private final Context context;
    @Nullable
    private String distributor;
    private final SharedPreferences preferences;

    public DistributorStorage(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }
    public void subscribe() {
        CommonDataManager.from(context).requestDistributor(new DistributorCallback(this));
    }

    private static class DistributorCallback extends ValueHandler {
        private final DistributorStorage owner ;

        @Override
        protected Object provideValue() {
            return createListener();
        }

        public DistributorCallback(DistributorStorage owner) {
            this.owner = owner;
        }

        /**
         * provideValue hands out this listener, and each onValue call replaces the stored
         * distributor, throwing if the received string is null.
         */
        protected MailContentApi.TextValueCallback createListener() {
            return new MailContentApi.TextValueCallback() {
                @Override
                public void onValue(String s) {
                    owner.setDistributor(s);
                }
            };
        }
    }

    public String getDistributor() {
        return TextUtils.isEmpty(distributor) ? readDistributor(preferences) : distributor;
    }

    @NonNull
    private static String readDistributor(SharedPreferences preferences) {
        // The instance path and the static loadDistributor both read this key, so a value saved by
        // setDistributor is also seen by loadDistributor.
        return preferences.getString("first_app_distributor", "google");
    }

    @NonNull
    public static Distributors.Distributor loadDistributor(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Distributors.Distributor.from(readDistributor(preferences));
    }

    public void setDistributor(String distributor) {
        if (distributor == null) {
            throw new IllegalArgumentException("distributor is null");
        }
        this.distributor = distributor;
        // apply writes the preference asynchronously. The field is set first, so getDistributor
        // returns the new value at once.
        preferences.edit().putString("first_app_distributor", this.distributor).apply();
    }

}
