/*
 * Lists hidden call-log entries and manages the permissions that call hiding depends on. The store
 * comes from DataStoreHelper when the activity was started with the "fromFake" extra, otherwise
 * from AppDatabase. Entries are loaded only when call-log permissions are granted; otherwise they
 * are requested and appended in onRequestPermissionsResult. While the view is built it can also
 * prompt to become the default SMS app, ask for the call-screening role on Android Q and later,
 * and show a banner for notification access. One adapter shows date header rows and call rows from
 * the same list.
 */
package com.garnedex.calculator.fragments.contactlock;

import android.Manifest;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.service.NotificationListner;
import com.garnedex.myapplication.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import constants.CallType;
import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.data.SyncStore;
import app.callbacks.DialogHost;
import phone.CallLog2;
import phone.CallLogHeader;
import model.CallLogItem;

public class CallLogFragment extends Fragment {

    RecyclerView recyclerView;
    Date date;
    SimpleDateFormat simpleDateFormat;
    ArrayList<CallLogItem> callLogs;
    /**
     * Set in onAttach from the host, which must implement DialogHost; dialogs are shown through it
     * rather than directly.
     */
    DialogHost dailogSafeInterface;
    FloatingActionButton dialer;
    private static final int REQUEST_ID = 1112;
    TextView enablen;
    LinearLayout noticeLayout;
    private static final int NOTIFICATION_REQUEST = 124;

    SyncStore databaseHelper;

    private static final int CHANGE_SMS_APP = 1241;

    /**
     * Formats a duration in seconds, with hours only when non-zero: 3725 gives 1 h, (3725 % 3600)
     * / 60 = 2 min, 3725 % 60 = 5 s, so "01:02:05"; 125 gives "02:05".
     */
    private String convertToSecoends(long totalSecs){
        long hours = totalSecs/3600;
        long minutes = (totalSecs % 3600)/60;
        long seconds = totalSecs%60;
        if(hours!=0){
            return String.format("%02d:%02d:%02d",hours,minutes,seconds);
        }else{
            return String.format("%02d:%02d",minutes,seconds);
        }
    }

    /**
     * Adds the repeat count to the title, e.g. a count of 3 gives " (3)"; a count of 0 or less
     * gives an empty string.
     */
    private String getNumberOfTime(CallLog2 callLog2){
        if(callLog2.getCallCount()>0)
        return String.format(" (%d)",callLog2.getCallCount());
        else
            return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a started activity allows ads again; each launch site clears this flag
        // before leaving the app.
        MainActivity.adAllowed = true;
        if (resultCode == Activity.RESULT_OK && requestCode == CHANGE_SMS_APP) {
            Toast.makeText(getActivity(),"This app is now the default sms ,  now you can use sms as camouflage from setting ",Toast.LENGTH_SHORT).show();
        }else if(requestCode == NOTIFICATION_REQUEST){
            if(NotificationListner.instance != null){
                noticeLayout.setVisibility(View.GONE);
            }
        }

    }

    private static final int CALL_READ_REQUEST = 154;

    /**
     * RoleManager exists only from Android Q, which is why onCreateView calls this only on Q and
     * later.
     */
    private void requestRoles(){
        RoleManager roleManager = (RoleManager)getActivity().getSystemService(Context.ROLE_SERVICE);
        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_CALL_SCREENING);
        startActivityForResult(intent, REQUEST_ID);
    }

    private void showDailog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Permission Requried");
        builder.setMessage("Starting from Android version 4.4 Any app that is not default sms will not be able to delete app to hide the sms from locked contact \n" +
                "Please set this a your defaut sms app to enable Hiding of sms from locked contact ");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Ads are blocked while the system dialog for changing the default SMS app is
                // open; onActivityResult allows them again.
                MainActivity.adAllowed = false;
                Intent intent =
                        new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                        getActivity().getPackageName());
                startActivityForResult(intent, CHANGE_SMS_APP);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Shown through the host's DialogHost instead of calling show directly.
        dailogSafeInterface.showDialog(builder.create());

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement DialogHost or this cast throws ClassCastException.
        dailogSafeInterface = (DialogHost) context;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        dailogSafeInterface = (DialogHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_log_fragment, container, false);

        noticeLayout = (LinearLayout)view.findViewById(R.id.ll);

        // The preference check further down sets the banner's visibility again, so that later
        // check decides the final state.
        if(NotificationListner.instance != null){
            noticeLayout.setVisibility(View.GONE);
        }

        dialer = (FloatingActionButton)view.findViewById(R.id.dialer);
        dialer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the parent's bottom sheet only when the parent fragment is a
                // NewContactLockImpl; otherwise the tap does nothing.
                if(getActivity() != null ){
                    if(getParentFragment() instanceof NewContactLockImpl){
                        ((NewContactLockImpl)getParentFragment()).setBottemSheetState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        });


        enablen = (TextView)view.findViewById(R.id.enablen);
        enablen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage("To Lock notification Calculator vault need permission to Access Notification please enable notification permission on next page")
                        .setPositiveButton(R.string.ok , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                // Opens the listener settings only if some activity resolves the
                                // intent; otherwise a toast says notifications are not supported.
                                if (getActivity().getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                                    MainActivity.adAllowed = false;
                                    startActivityForResult(i, NOTIFICATION_REQUEST);
                                } else {
                                    Toast.makeText(getActivity(), R.string.notification_not_supported, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Hides the banner now and saves "hide_noti_call" so the check in
                                // onCreateView keeps it hidden on later visits.
                                noticeLayout.setVisibility(View.GONE);
                                AppUtils.saveBoolean(getActivity(),"hide_noti_call",true);
                            }
                        })
                        .create();
                dailogSafeInterface.showDialog(dialog);
            }
        });


        int currentapiVersion = Build.VERSION.SDK_INT;
        // The banner appears only when the user has not dismissed it and the
        // "NOTIFICATION_LISTENER_ACTIVE" preference is false.
        if(!AppUtils.getBooleanPref(getActivity(),"hide_noti_call")) {
            if (!AppUtils.getBooleanPref(getActivity(),"NOTIFICATION_LISTENER_ACTIVE")) {
                noticeLayout.setVisibility(View.VISIBLE);
            } else {
                noticeLayout.setVisibility(View.GONE);
            }
        }else{
            noticeLayout.setVisibility(View.GONE);
        }


        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(new CallLogAdapter());
        recyclerView.setHasFixedSize(false);
        callLogs = new ArrayList<>();
        simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        // The store source is chosen once per view creation; onRequestPermissionsResult later
        // reads from the same databaseHelper.
        if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("fromFake",false)){
            databaseHelper = new DataStoreHelper(getActivity());
        }else {
            databaseHelper = new AppDatabase(getActivity());
        }

        // Logs load only when all three call permissions are granted; otherwise the list stays
        // empty here and the no-data view shows until the permission result arrives.
        if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) &&
            (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)  &&
        (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED)) {
            callLogs.clear();
            callLogs.addAll(databaseHelper.getCallLogs());
        }else {
            MainActivity.adAllowed  = false;
            // Also asks for the SMS permissions; the result comes back to
            // onRequestPermissionsResult under CALL_READ_REQUEST.
            requestPermissions(new String[] {Manifest.permission.WRITE_CALL_LOG,Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_CALL_LOG,Manifest.permission.READ_SMS,Manifest.permission.PROCESS_OUTGOING_CALLS},
                    CALL_READ_REQUEST);
        }

        if (callLogs.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            view.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.nodata).setVisibility(View.GONE);

        }
        // the default SMS package may be null when no SMS app is set
        if(!getActivity().getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getActivity()))){
            // Runs on every view creation while this app is not the default SMS app, so the prompt
            // comes back each time the fragment is rebuilt.
            showDailog();
        }
        if(currentapiVersion >= Build.VERSION_CODES.Q){
            requestRoles();
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == CALL_READ_REQUEST){
            // Only READ_CALL_LOG is checked; if it is granted, the logs are appended to the
            // current list and every row is rebound.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {

                callLogs.addAll(databaseHelper.getCallLogs());
                recyclerView.getAdapter().notifyDataSetChanged();
                // getView can be null if the result arrives while no view exists; the visibility
                // is then left as it is.
                if (callLogs.size() > 0 && getView() != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.nodata).setVisibility(View.GONE);
                }
            }else{
                Toast.makeText(getActivity(),"Permisiion Denided",Toast.LENGTH_SHORT).show();
            }
        }
    }




    /**
     * Holds a date header row, bound from the item's getLabel.
     */
    class DateHeaderHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        public DateHeaderHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.date);

        }
    }



    class CallLogHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        ImageView background;

        TextView callTypeText;
        TextView timeText;

        TextView numberText;
        public CallLogHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.showing);
            background = (ImageView) itemView.findViewById(R.id.bgImage);
            callTypeText = (TextView) itemView.findViewById(R.id.callType);
            timeText = (TextView) itemView.findViewById(com.google.android.material.R.id.time);
            numberText = (TextView) itemView.findViewById(R.id.number);
        }




    }


    /**
     * Rows come straight from callLogs; a CallLogHeader becomes a date header and any other item
     * is cast to CallLog2.
     */
    class CallLogAdapter extends RecyclerView.Adapter{
        @Override
        public int getItemCount() {
            return callLogs.size();
        }



        @Override
        public int getItemViewType(int position) {
            if(callLogs.get(position) instanceof CallLogHeader){
                // The view type values 1254 and 1255 must match those tested in
                // onCreateViewHolder.
                return 1254;
            }else {
                return 1255;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof DateHeaderHolder){
                ((DateHeaderHolder)holder).dateText.setText(callLogs.get(position).getLabel());
            }else{
                CallLogHolder holder1 = (CallLogHolder)holder;
                CallLog2 inf = (CallLog2) callLogs.get(position);
                // With no name, the number and repeat count form the title and the second line is
                // hidden; with a name, the number goes on the second line.
                if(inf.getName() == null){
                    holder1.titleText.setText(inf.getNumber() + getNumberOfTime(inf));
                    holder1.numberText.setVisibility(View.GONE);
                }else{
                    holder1.titleText.setText(inf.getName());
                    holder1.numberText.setVisibility(View.VISIBLE);
                    holder1.numberText.setText(inf.getNumber());
                }

                // A call type other than these three leaves callTypeText as the recycled holder
                // last set it.
                if(inf.getCallType() == CallType.INCOMING){

                    holder1.callTypeText.setText(getString(R.string.call_inwards));
                    holder1.callTypeText.setTextColor(Color.GREEN);
                }else if(inf.getCallType() == CallType.MISSED){
                    holder1.callTypeText.setText(getString(R.string.call_inwards));
                    holder1.callTypeText.setTextColor(Color.RED);
                }else if(inf.getCallType() == CallType.OUTGOING){
                    holder1.callTypeText.setText(getString(R.string.call_outwards));
                    holder1.callTypeText.setTextColor(Color.BLUE);
                }
                // Shows the call time with its formatted duration, e.g. a 125-second call adds
                // "(02:05)".
                holder1.timeText.setText(inf.getTime()+ "("+ convertToSecoends(inf.getDuration())+")");


            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            if(viewType == 1254){
                return new DateHeaderHolder(LayoutInflater.from(getActivity()).inflate(R.layout.call_log_header_view, parent, false));
            }else {
                return new CallLogHolder(LayoutInflater.from(getActivity()).inflate(R.layout.call_logs_view_holder, parent, false));
            }
        }
    }
}
