/*
 * Lists subscription products fetched from the Play billing service and starts their purchase
 * flow. Binding starts in onAttach. When the service connects, onServiceConnected loads details
 * for two subscription SKUs into subsModels, puts a fixed free entry first, reads the first owned
 * subscription into ownedProductID and refreshes the RecyclerView. PurchaseAdapter draws one row
 * per entry plus a final status row, and each buy button carries its product id as a tag for
 * purchaseListner. A purchase returns through onActivityResult with RC_BUY, which updates
 * ownedProductID and shows a dialog; MainActivity.adAllowed is cleared before the flow and set
 * again on return.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.android.vending.billing.IInAppBillingService;
import com.garnedex.calculator.MainActivity;
import com.garnedex.myapplication.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchhaseFragment extends  Fragment implements Runnable  {

    /**
     * Set on connect and cleared on disconnect; while it is null no billing call is made, so
     * purchaseListner does nothing and onDestroy skips unbinding.
     */
    IInAppBillingService mService;
    /**
     * Request code sent with the buy IntentSender, so onActivityResult can tell purchase results
     * apart from any others.
     */
    public static final int RC_BUY = 1231;
    RecyclerView recyclerView;
    /**
     * Rows shown by PurchaseAdapter, in order: the free entry at index 0, then the fetched
     * subscriptions.
     */
    ArrayList<SubscriptionItem> subsModels;
    private static final int BILLING_RESPONSE_RESULT_OK=0;
    /**
     * Product id of the subscription treated as active. It starts empty and becomes "free_forever"
     * when nothing is owned or the owned query fails; the status row reads both values as no
     * active subscription.
     */
    String ownedProductID="";
    public PurchhaseFragment() {
        subsModels = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.subscriptions);

    }

    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Every billing call needs the connection, so the SKU query and the owned query run in
            // this callback and not when the fragment is created.
            mService = IInAppBillingService.Stub.asInterface(service);
            final ArrayList<String> skuList = new ArrayList<>();

            skuList.add("calculator_monthly_sub_1");
            skuList.add("calculator_yearly_sub_1");

            final Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            try {
                // Queries with API version 3 for the "subs" type; the fragment still needs an
                // activity to supply the package name.
                final Bundle skuDetails = mService.getSkuDetails(3, getActivity().getPackageName(), "subs", querySkus);
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    ArrayList<String> responseList
                            = skuDetails.getStringArrayList("DETAILS_LIST");

                    // Drops rows from an earlier connection before the fetched details are added.
                    subsModels.clear();

                    for (String thisResponse : responseList) {
                        SubscriptionItem item = new SubscriptionItem();
                        JSONObject object = new JSONObject(thisResponse);
                        item.setProductId(object.getString("productId"));
                        item.setPrice(object.getString("price"));
                        item.setDescription(object.getString("description"));
                        // The period is the second underscore-separated part of the id:
                        // "calculator_monthly_sub_1" splits into calculator, monthly, sub and 1,
                        // which yields "monthly". The buy button later shows this after the price.
                        item.setPeriod(object.getString("productId").split("_")[1]);
                        item.setTitle(object.getString("title"));
                        subsModels.add(item);
                    }
                }
                // The free entry is added whether or not the details query succeeded, and it goes
                // to index 0 so it is listed first.
                SubscriptionItem items = new SubscriptionItem();
                items.setTitle(getActivity().getString(R.string.free_version_head));
                items.setProductId("free_forever");
                items.setDescription(getActivity().getString(R.string.get_all_free));
                items.setPeriod(getActivity().getString(R.string.forever));
                items.setPrice(getActivity().getString(R.string.free));
                subsModels.add(0, items);
                // A null continuation token asks for the first page of owned subscriptions.
                Bundle ownedItems = mService.getPurchases(3, getActivity().getPackageName(), "subs", null);
                response = ownedItems.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    // Only the first owned SKU is kept; when nothing is owned, the free entry
                    // becomes the active one.
                    if(ownedSkus.size() != 0)
                    ownedProductID=ownedSkus.get(0);
                    else
                        ownedProductID="free_forever";
                    // The result is stored under "pur_key" only when the owned query succeeded.
                    AppUtils.saveString(getActivity(),"pur_key",ownedProductID);
                } else
                    ownedProductID="free_forever";
                // Relies on onCreateView having set recyclerView and its adapter before this
                // callback runs.
                recyclerView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns ads back on for any returning result, because the purchase flow cleared the flag
        // before it launched.
        MainActivity.adAllowed = true;
        if (requestCode == RC_BUY) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // Only a successful result is handled; a cancelled flow changes nothing and shows no
            // dialog.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    // The purchased id from the returned JSON becomes the active one, so its row
                    // shows the selected icon after the refresh.
                    ownedProductID = jo.getString("productId");
                    recyclerView.getAdapter().notifyDataSetChanged();

                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity());
                    AlertDialog message =
                            builder.setMessage(String.format(getActivity().getString(R.string.thanks_purchase), ownedProductID))
                                    .setPositiveButton(R.string.ok, null)
                                    .create();
                    message.show();
                } catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    AlertDialog message = builder
                            .setMessage(R.string.faild_purchase)
                            .setPositiveButton(R.string.ok, null)
                            .create();
                    message.show();
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binds explicitly to the Play Store billing service; the binder arrives later in
        // mServiceConn.onServiceConnected.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from a container are applied.
        View view = inflater.inflate(R.layout.purchase_layout_one, null, false);
        recyclerView = view.findViewById(R.id.recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter reads subsModels and ownedProductID directly, so later changes show up after
        // notifyDataSetChanged.
        recyclerView.setAdapter(new PurchaseAdapter());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only while a service is connected.
        if (mService != null) {
            getActivity().unbindService(mServiceConn);
        }
    }

    private View.OnClickListener purchaseListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the product id that onBindViewHolder set on the button.
            String id = (String) v.getTag();
            try {
                // The free entry has no purchase flow, so its button does nothing.
                if(id!=null && !id.equals("free_forever")) {
                    String developerPray = "DEVELOPER_PAYLOAD_PLACEHOLDER";
                    if (mService != null) {
                        Bundle buyIntentBundle =
                                mService.getBuyIntent(3,
                                        getActivity().getPackageName(), id,
                                        "subs", developerPray);
                        PendingIntent pendingIntent =
                                buyIntentBundle.getParcelable("BUY_INTENT");
                        int response = buyIntentBundle.getInt("RESPONSE_CODE");
                        // Zero is the billing OK code; any other code leaves the screen unchanged.
                        if (response == 0) {
                            // Ads stay off while the purchase screen is in front; onActivityResult
                            // turns them back on.
                            MainActivity.adAllowed=false;
                            // Launching through the fragment sends the result to this fragment's
                            // onActivityResult with RC_BUY.
                            PurchhaseFragment.this.startIntentSenderForResult(
                                    pendingIntent.getIntentSender(),
                                    RC_BUY,
                                    new Intent(),
                                    Integer.valueOf(0),
                                    Integer.valueOf(0),
                                    Integer.valueOf(0),
                                    null);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void run() {

    }


    class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Adds one row for the status line after the entries. For example, the free entry plus
            // two subscriptions gives four rows, and index 3 is the status row.
            return subsModels.size() + 1;
        }

        // the last row shows the subscription status
        @Override
        public int getItemViewType(int position) {
            // 123 marks the status row and 124 a subscription row; onCreateViewHolder picks the
            // layout by these same values.
            if (position == subsModels.size())
                return 123;
            else
                return 124;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Uses the same index test as getItemViewType, so the holder cast always matches the
            // view type.
            if (position == subsModels.size()) {
                RestoreHolder restoreHolder = (RestoreHolder) holder;
                // The id is empty before the service answers and "free_forever" when nothing is
                // owned; both count as no active subscription.
                if (ownedProductID.equals("free_forever") || ownedProductID.equals("")) {
                    restoreHolder.activeText.setText(R.string.no_active_sub);
                } else {
                    restoreHolder.activeText.setText(R.string.active_subs);
                }
            } else {
                SubscriptionHolder subscriptionHolder = (SubscriptionHolder) holder;
                SubscriptionItem item = subsModels.get(position);
                // The active id is matched against the row's id with case ignored.
                if(ownedProductID.equalsIgnoreCase(item.getProductId())){
                    subscriptionHolder.selectedIcon.setVisibility(View.VISIBLE);
                }
                else {
                    subscriptionHolder.selectedIcon.setVisibility(View.GONE);
                }
                subscriptionHolder.discountText.setText(item.getDescription());
                subscriptionHolder.nameText.setText(item.getTitle());
                // The button text joins price and period, so a fetched row ends in "/monthly" and
                // the free row shows the free text, a slash and the forever text.
                subscriptionHolder.buyButton.setText(item.getPrice() + "/" + item.getPeriod());
                subscriptionHolder.buyButton.setTag(item.getProductId());
                subscriptionHolder.buyButton.setOnClickListener(purchaseListner);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 123)
                return new RestoreHolder(LayoutInflater.from(getActivity()).inflate(R.layout.restore_purchase_view, parent, false));
            else
                return new SubscriptionHolder(LayoutInflater.from(getActivity()).inflate(R.layout.purchase_item_subs, parent, false));
        }
    }

    /**
     * Holder for the final status row; activeText reports whether a subscription is active.
     */
    class RestoreHolder extends RecyclerView.ViewHolder {
        TextView activeText;

        public RestoreHolder(View itemView) {
            super(itemView);
            activeText = itemView.findViewById(R.id.already);
        }
    }

    /**
     * Holder for one subscription row: the buy button, the description, the title and the icon
     * shown for the active product.
     */
    class SubscriptionHolder extends RecyclerView.ViewHolder {
        TextView buyButton;
        TextView discountText;
        TextView nameText;
        ImageView selectedIcon;

        public SubscriptionHolder(View itemView) {
            super(itemView);
            buyButton = itemView.findViewById(R.id.buyNow);
            discountText = itemView.findViewById(R.id.disc);
            nameText = itemView.findViewById(R.id.subName);
            selectedIcon = itemView.findViewById(com.google.android.material.R.id.selected);
        }
    }
    /**
     * Plain data row, filled either from a billing details JSON object or as the fixed free entry;
     * each field stays null until it is set.
     */
    public static class SubscriptionItem {
         String title;
         String price;
         String description;
         String productId;
         String period;

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public String getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getPeriod() {
            return period;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPeriod(String period) {
            this.period = period;
        }
    }
}
