// Stand-in for the Play Store's in-app billing AIDL interface (com.android.vending.billing.IInAppBillingService, API 3):
// a binder from another process (or none, as a test host without the Play Store hands over) is answered unpaid (no products, no owned items, no buy intent); a Stub made in this
// process (a test's own service) is used as it is.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so calls that reach it
     * from another process are not dispatched to its methods.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        /** RESULT_BILLING_UNAVAILABLE of the in-app billing API. */
        static final int BILLING_UNAVAILABLE = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // A null binder also gets an Unpaid wrapper here, where the AIDL-generated asInterface
            // returns null.
            return new Unpaid(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Unpaid implements IInAppBillingService {
            private final IBinder remote;

            Unpaid(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", 0);
                result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return result;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                return result;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", 0);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                return result;
            }
        }
    }
}
