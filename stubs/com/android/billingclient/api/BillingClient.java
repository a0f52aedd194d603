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
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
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
        connected = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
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
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = ownedPurchases(params.getProductType());
        } else {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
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

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }
}
