// Stand-in for the Play Billing Library (com.android.billingclient.api.BillingClient): connects at once and answers unpaid;
// only a test's own call to setOwnedPurchasesForTest makes a purchase visible to queryPurchasesAsync.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored; the Play Billing Library keeps it to bind the Play Store
        // service.
        return new Builder();
    }

    /**
     * For tests only: the purchases the store reports as owned for a product type ("subs", "inapp").
     */
    public static synchronized void setOwnedPurchasesForTest(String productType, List<Purchase> purchases) {
        if (purchases == null) {
            ownedPurchases.remove(productType);
        } else {
            ownedPurchases.put(productType, new ArrayList<>(purchases));
        }
    }

    private static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> purchases = ownedPurchases.get(productType);
        return purchases == null ? new ArrayList<Purchase>() : new ArrayList<>(purchases);
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Always reports OK and never calls onBillingServiceDisconnected; the library binds the
        // Play Store service and can report a failure.
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result;
        final List<Purchase> purchases;
        if (connected) {
            result = new BillingResult(BillingResponseCode.OK);
            purchases = ownedPurchases(params.getProductType());
        } else {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
            purchases = new ArrayList<>();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, purchases);
            }
        });
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
    }

    /** No purchase flow runs here, so the listener is never told of an update. */
    public static final class Builder {
        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, where the library's build throws.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
