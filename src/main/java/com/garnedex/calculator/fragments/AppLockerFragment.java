/*
 * Lists the installed apps that have a launcher entry, plus one Bluetooth toggle, and lets the
 * user lock or unlock each one. When the static runtask flag is set, onCreateView scans packages
 * on a background task. It then splits them into rec (apps whose label lookup in AppConstants.json
 * succeeds) and res (the rest), and snapshots each list into a master copy for search.
 * AppListAdapter draws one card per section key. Tapping an app row walks a chain of checks
 * (locker switch, usage stats access, overlay permission, pattern set) before it flips the app's
 * stored lock flag. Typing in the menu SearchView rebuilds the working lists and section keys from
 * the masters.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.cover.AppIconLoader;
import app.cover.TextHolder;
import app.callbacks.DialogHost;
import app.callbacks.FragmentChanger;
import app.util.AppConstants;
import app.util.AppUtils;

import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.calculator.LockScreenPattern;
import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.ServiceStarter;
import com.garnedex.myapplication.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the SearchView listener so each change to the menu search text reaches
 * onQueryTextChange here.
 */
public class AppLockerFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * onActivityResult acts only on XIOMI_CHECK, so a return under this code only passes through
     * the shared adAllowed reset.
     */
    private static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1219;
    /**
     * Request code for the auto-start settings screen; any return under it marks the "xiomi" pref
     * true.
     */
    private static final int XIOMI_CHECK = 12122;
    /**
     * Static, so it is shared by every instance of this fragment: true means the next onCreateView
     * runs the package scan. onCreateView clears it as soon as the task starts, and onDestroy sets
     * it again.
     */
    public static boolean runtask = true;
    /**
     * Built once and kept; the else branch of onCreateView reuses it, so it keeps drawing from the
     * same list objects.
     */
    AppListAdapter adapterMain;
    FragmentChanger changer;
    /**
     * Section keys, which are the "_unchanged" strings, seeded from
     * CalculatorApplication.lockHints and rebuilt by search. The adapter holds this same list
     * object, so clearing and refilling it changes the cards without a new adapter.
     */
    ArrayList<String> sections;

    /**
     * Working list for the general section: filled by the scan, shrunk as apps move to rec, then
     * filtered by search from resMaster.
     */
    ArrayList<AppInfo> res;
    /**
     * Working list for the recommended section, filled in onPostExecute and filtered by search
     * from recMaster.
     */
    ArrayList<AppInfo> rec;
    /**
     * Assigned in onCreateView before the task starts, because doInBackground reads it off the
     * main thread.
     */
    PackageManager packageManager;

    //search
    ArrayList<AppInfo> resMaster, recMaster;
    /**
     * Taken from the search menu item's action view each time the options menu is built.
     */
    SearchView searchView;
    /**
     * Host callback that supplies the progress dialog and shows every dialog built here; assigned
     * in onAttach.
     */
    DialogHost dailogSafeInterface;
    /**
     * Working and master switch lock lists; the master is copied after the single Bluetooth entry
     * is added.
     */
    ArrayList<SwitchLock> switchLocks, switchLocksMaster;

    ListView mainList;
    SwitchCompat enableAppLocker;

    /**
     * Action-bar switch that turns the locker on or off; it lives inside the applockerEnabled menu
     * item.
     */
    private SwitchCompat switchApplocker;
    /**
     * Mirror of the "apin" pref. It is read in onCreateView, updated by the menu switch, and
     * checked first on every app row tap.
     */
    private boolean appLockerEnable = false;

    public AppLockerFragment() {
    }

    /**
     * Reports whether the usage-stats app op is allowed for this app's uid. Only MODE_ALLOWED
     * counts; MODE_DEFAULT or MODE_IGNORED give false, and the row tap then shows the stats
     * permission dialog.
     */
    private boolean checkStatsPermission() {
        AppOpsManager appOps = (AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getActivity().getPackageName());
        boolean granted = mode == AppOpsManager.MODE_ALLOWED;
        return granted;
    }

    /**
     * Below API 23, drawing over other apps needs no runtime grant, so the result is true; from 23
     * on it follows Settings.canDrawOverlays.
     */
    public boolean drawPermissionDone() {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (Settings.canDrawOverlays(getActivity())) {
                return true;
            } else {
                return false;
            }
        } else {
            return flag;
        }
    }

    /**
     * True when a non-empty string is stored under passwordPatternKey; a missing key reads as the
     * "" default and gives false.
     */
    public boolean isPasswordSet() {
        if (!AppUtils.getStringPref(getActivity(), AppConstants.passwordPatternKey, "").equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether any activity resolves for the explicit auto-start component. It builds the
     * same intent as xiomeCheck but does not launch it.
     */
    public boolean isXiomi() {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            return true;
        }
        return false;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each returned result sets adAllowed back to true after the launches here cleared it. For
     * XIOMI_CHECK the "xiomi" pref is set whatever the result code, so xiomeCheck will not open
     * that screen again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.adAllowed = true;
        if (XIOMI_CHECK == requestCode) {
            // The fragment may already be detached when the result arrives, and saveBoolean needs
            // the activity as its context.
            if (getActivity() != null) {
                AppUtils.saveBoolean(getActivity(), "xiomi", true);
            }
        }
    }

    /**
     * Both onAttach overloads cast the host, so a host that does not implement FragmentChanger and
     * DialogHost fails here with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        changer = (FragmentChanger) activity;
        dailogSafeInterface = (DialogHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across configuration changes, so a recreated instance
        // starts with null lists; the sections null check in onCreateView then rebuilds them.
        setRetainInstance(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other fragments added before this fragment's own menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.app_lock_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search_app);
        // The search item's action view must be a SearchView; its text changes go to this fragment
        // as the listener.
        searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        searchView.setOnQueryTextListener(this);
        MenuItem item = menu.findItem(R.id.applockerEnabled);
        switchApplocker = (SwitchCompat) item.getActionView().findViewById(R.id.switchView);
        // The initial state comes from the field read in onCreateView.
        switchApplocker.setChecked(appLockerEnable);

        // The listener is attached after setChecked, so setting the initial state does not save
        // the pref or launch ServiceStarter.
        switchApplocker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appLockerEnable = isChecked;
                AppUtils.saveBoolean(getActivity(), "apin", appLockerEnable);
                // adAllowed is cleared before opening ServiceStarter, as before the other launches
                // from this fragment.
                MainActivity.adAllowed = false;
                startActivity(new Intent(getActivity(), ServiceStarter.class));
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        CalculatorApplication.getInstance();
        // The pref is read again on every view creation, so the menu switch and the tap checks use
        // the saved value.
        appLockerEnable = AppUtils.getBooleanPref(getActivity(), "apin");
        // A view made again on this instance without a scan (back from the back stack) keeps the
        // lists the scan filled.
        if (runtask || sections == null) {
            // A copy, so search edits to sections never change lockHints itself.
            sections = new ArrayList<>(CalculatorApplication.lockHints);
            res = new ArrayList<>();
            rec = new ArrayList<>();
            switchLocks = new ArrayList<>();

            resMaster = new ArrayList<>();
            recMaster = new ArrayList<>();
            switchLocksMaster = new ArrayList<>();
        }
        View view = inflater.inflate(
                R.layout.applocker_fragment_layout, null, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.applocker);
        packageManager = getActivity().getPackageManager();
        enableAppLocker = (SwitchCompat) view.findViewById(R.id.enableAppLocker);
        mainList = (ListView) view.findViewById(R.id.mainlist);
        // Only the first view of a scan cycle runs the task; later views reuse the lists and
        // adapter already built.
        if (runtask) {
            new AsyncTask<Void, Void, ArrayList<AppInfo>>() {
                // Obtained in onPreExecute and dismissed in onPostExecute; it is kept as a field
                // of the task so both can reach it.
                ProgressDialog progressDialog;

                // Adds every installed package that has a launch intent to res, skipping this app.
                // The loop also stops early once the fragment has no activity. Any exception ends
                // the scan, and the method returns whatever res holds at that point.
                protected ArrayList<AppInfo> doInBackground(Void... params) {
                    try {
                        List<PackageInfo> packageList = packageManager.getInstalledPackages(0);
                        for (int i = 0; i < packageList.size() && getActivity() != null; i++) {
                            PackageInfo packageInfo = null;
                            Intent intent = packageManager.getLaunchIntentForPackage(packageList
                                    .get(i).packageName);
                            // A null launch intent means the package has no launcher entry, so it
                            // is left out of both sections.
                            if (intent != null) {
                                packageInfo = packageList.get(i);

                                // This app itself is never offered for locking.
                                if (packageInfo.packageName.equals(getActivity().getPackageName())) {
                                    continue;
                                }
                                final AppInfo newInfo = new AppInfo();
                                newInfo.label = packageInfo.applicationInfo
                                        .loadLabel(packageManager).toString();
                                newInfo.packageName = packageInfo.packageName;
                                newInfo.versionName = packageInfo.versionName;
                                newInfo.versionCode = packageInfo.versionCode;
                                // A set FLAG_SYSTEM bit marks a preinstalled app. The row shows
                                // system_application or third_party_application based on this
                                // value.
                                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                    newInfo.isSystemApp = false;
                                } else {
                                    newInfo.isSystemApp = true;
                                }
                                res.add(newInfo);
                            }
                        }
                        JSONObject object = new JSONObject();
                        JSONArray array = new JSONArray();
                        for (AppInfo i : res) {

                            JSONObject appInfo = new JSONObject();
                            appInfo.put("appname", i.label);
                            appInfo.put("pname", i.packageName);
                            appInfo.put("versionName", i.versionName);
                            appInfo.put("versionCode", i.versionCode);
                            array.put(appInfo);
                        }
                        object.put("data", array);
                        object.toString();
                    } catch (Exception ignored) {

                    }
                    // Returns the same res object that onPostExecute then splits in place.
                    return res;

                }

                // Runs on the main thread before doInBackground. The dialog is not cancelable, so
                // the list is not touched until the scan ends.
                protected void onPreExecute() {
                    progressDialog = dailogSafeInterface.getProgressDialog();
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.show();
                }

                protected void onPostExecute(ArrayList<AppInfo> result) {
                    if (res == null) return;
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // result is res itself, so the scan restarts after each removal
                    for (int i = 0; i < result.size(); i++) {
                        try {
                            AppInfo appInfo = result.get(i);
                            // Only a lookup that returns without throwing moves the app, whether
                            // the stored value is true or false. A missing key or a non-boolean
                            // value throws and leaves it in res. Example: with res [A, B, C] and
                            // only B's label present, A throws, B moves and res becomes [A, C],
                            // then the loop rescans A and C and ends.
                            AppConstants.json.getBoolean(appInfo.label);
                            rec.add(appInfo);
                            res.remove(i);
                            // Setting -1 makes the loop's i++ resume at index 0.
                            i = -1;

                        } catch (Exception e) {

                        }
                    }

                    // getString and getActivity need an attached fragment; if it was detached
                    // during the scan, no adapter is set.
                    if (isAdded()) {
                        // The only switch lock. Its title "BLUTOOTH" is also the pref key that
                        // holds its lock state.
                        switchLocks.add(new SwitchLock(
                                "BLUTOOTH", getString(R.string.prevent_on_of), R.drawable.bluetooth));
                        // The masters are snapshots taken after the split; every search filters
                        // from them.
                        switchLocksMaster = new ArrayList<SwitchLock>(switchLocks);
                        recMaster = new ArrayList<AppInfo>(rec);
                        resMaster = new ArrayList<AppInfo>(res);
                        if (null != getActivity()) {
                            // The adapter has one item per key in sections. Each item
                            // becomes a single card that holds every row of that section, not one
                            // row per app.
                            adapterMain = new AppListAdapter(getActivity(), android.R.layout.simple_list_item_1, sections);
                            mainList.setAdapter(adapterMain);
                            adapterMain.notifyDataSetChanged();
                        }
                    }

                }
            }.execute();
            // Cleared right after execute and before the task finishes, so a view recreated during
            // the scan takes the else branch and builds an adapter on the lists as they stand.
            runtask = false;
        } else {
            // Created here only if no scan has ever finished on this instance; otherwise the
            // existing adapter keeps its current filter state.
            if (adapterMain == null) {
                adapterMain = new AppListAdapter(getActivity(), android.R.layout.simple_list_item_1, sections);
            }
            mainList.setAdapter(adapterMain);
            mainList.setTextFilterEnabled(false);
        }
        // Without this flag, onCreateOptionsMenu is never called and the search view and locker
        // switch do not appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared flag so the next instance of this fragment scans again.
        runtask = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true for the search item stops further handling of it; every other item
        // returns false.
        if (item.getItemId() == R.id.action_search_app) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query restores all three lists from their master copies. sections is reset from
        // CalculatorApplication.lockHints, not from the section keys.
        if (TextUtils.isEmpty(newText)) {
            rec.clear();
            rec.addAll(recMaster);

            res.clear();
            res.addAll(resMaster);

            switchLocks.clear();
            switchLocks.addAll(switchLocksMaster);
            sections.clear();
            sections.addAll(CalculatorApplication.lockHints);

            if (adapterMain != null) {
                adapterMain.notifyDataSetChanged();
            }
        } else {

            takeSearch(newText);
        }
        return true;
    }

    /**
     * Redraws every card from the current lists and stored lock flags; it does nothing before the
     * adapter exists.
     */
    public void refreshData() {
        if (adapterMain != null) {
            adapterMain.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already happens on each text change.
        return false;
    }

    /**
     * Matching is a case-insensitive substring search on the label or title. For example, "cal"
     * matches "Calendar". Sections with no matches are left out of sections. The order is always
     * recommended, switch locks, then general.
     */
    public void takeSearch(String newText) {
        // Each working list is rebuilt from its master, so successive queries never narrow an
        // already narrowed result.
        rec.clear();
        for (AppInfo info : recMaster) {
            if (info.label.toLowerCase()
                    .contains(newText.toLowerCase())) {
                rec.add(info);
            }
        }

        res.clear();
        for (AppInfo info : resMaster) {
            if (info.label.toLowerCase()
                    .contains(newText.toLowerCase())) {
                res.add(info);
            }
        }

        switchLocks.clear();
        for (SwitchLock info : switchLocksMaster) {
            if (info.title.toLowerCase()
                    .contains(newText.toLowerCase())) {
                switchLocks.add(info);
            }
        }
        ArrayList<String> tempList = new ArrayList<String>();
        if (rec.size() > 0) {
            tempList.add(getString(R.string.recommended_to_lock_unchanged));
        }
        if (switchLocks.size() > 0) {
            tempList.add(getString(R.string.switch_lock_unchanged));
        }
        if (res.size() > 0) {
            tempList.add(getString(R.string.general_applocker_setting_unchanged));
        }

        // Cleared and refilled in place because the adapter holds this same list object.
        sections.clear();
        sections.addAll(tempList);
        if (adapterMain != null) {
            adapterMain.notifyDataSetChanged();
        }
    }

    /**
     * Raw ArrayAdapter over the section keys. getView turns each key into a whole card: a header,
     * then one row per entry of the list the key selects.
     */
    class AppListAdapter extends ArrayAdapter {

        ArrayList items;
        Context context;
        LayoutInflater inflater;
        int highlightColor;

        /**
         * textField is the layout used only by super.getView, the fallback when building a card
         * throws.
         */
        AppListAdapter(Context context, int textField, ArrayList items) {
            super(context, textField, items);
            this.items = items;
            this.context = context;
            // The header text color.
            highlightColor = Color.rgb(1, 119, 1);
            inflater = LayoutInflater.from(getActivity());
        }

        /**
         * convertView is never reused. Each call builds a new CardView and inflates every row, so
         * icons reload and lock states are read again on every redraw.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Any exception below falls back to super.getView, which with simple_list_item_1 shows
            // the raw key text as a plain line.
            try {


                final CardView cardView = new CardView(context);
                cardView.setUseCompatPadding(true);
                cardView.setCardElevation(2f);
                final LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ll.setBackgroundColor(Color.parseColor("#EAEAEA"));

                TextView txt = new TextView(context);
                // The keys in sections are the "_unchanged" strings. Each key is mapped here to
                // its display heading, and the same keys choose the rows below.
                if (((String) items.get(position)).equals(getString(R.string.recommended_to_lock_unchanged))) {
                    txt.setText(getString(R.string.recommended_to_lock));
                }
                if (((String) items.get(position)).equals(getString(R.string.general_applocker_setting_unchanged))) {
                    txt.setText(getString(R.string.general_applocker_setting));
                }
                if (((String) items.get(position)).equals(getString(R.string.switch_lock_unchanged))) {
                    txt.setText(getString(R.string.switch_lock));
                }
                txt.setTextSize(16);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(10, 10, 10, 10);
                txt.setLayoutParams(layoutParams);
                txt.setTextColor(highlightColor);
                txt.setTypeface(null, Typeface.BOLD);

                ll.addView(txt);

                // The recommended and general sections share one row builder; the ternary picks
                // rec or res by the key.
                if (sections.get(position).equals(getString(R.string.recommended_to_lock_unchanged)) || sections.get(position).equals(getString(R.string.general_applocker_setting_unchanged))) {
                    for (final AppInfo appInfo : (sections.get(position).equals(getString(R.string.recommended_to_lock_unchanged)) ? rec : res)) {
                        View rowView = inflater.inflate(R.layout.list_data_view, null, false);

                        final LinearLayout linLayout = (LinearLayout) rowView.findViewById(R.id.lin);
                        final ImageView imgView = (ImageView) rowView.findViewById(R.id.icon_img);

                        AppIconLoader.register(getActivity());
                        // Icons are loaded through Glide from a TextHolder wrapping the package
                        // name, with disk caching turned off.
                        Glide.with(getActivity()).load(new TextHolder(appInfo.packageName)).diskCacheStrategy(DiskCacheStrategy.NONE).into(imgView);

                        TextView txtView = (TextView) rowView.findViewById(R.id.title_list);
                        txtView.setText(appInfo.label);
                        TextView txtView_des = (TextView) rowView.findViewById(com.google.android.material.R.id.title);
                        if (appInfo.isSystemApp) {
                            txtView_des.setText(R.string.system_application);
                        } else {
                            txtView_des.setText(R.string.third_party_application);
                        }
                        ll.addView(rowView);
                        final ImageView applockStateView = (ImageView) rowView.findViewById(R.id.applock_state);
                        // The app is stored as the tag so the shared click logic reads it back
                        // from the clicked view.
                        linLayout.setTag(appInfo);
                        linLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The checks run in order, and the first one that fails shows its
                                // own dialog or screen: locker switch off, usage stats access,
                                // overlay permission, xiomiCheckDone, then pattern set. The tap
                                // toggles the lock only when all of them pass.
                                if (appLockerEnable) {
                                    if (checkStatsPermission()) {
                                        if (drawPermissionDone()) {
                                            if (xiomiCheckDone()) {
                                                if (isPasswordSet()) {
                                                    AppInfo info = (AppInfo) v.getTag();
                                                    // hasJsonKey decides the direction. No key means
                                                    // lock now: setJsonFlag and a local update_package
                                                    // broadcast. An existing key means unlock through
                                                    // removeJsonKey. Only the locking branch sends the
                                                    // broadcast.
                                                    if (!AppUtils.hasJsonKey(getActivity().getApplicationContext(), info.packageName)) {
                                                        AppUtils.setJsonFlag(getActivity(), info.packageName);
                                                        Intent done = new Intent("update_package");
                                                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(done);
                                                        // The icon spins from 360 to 0 with a 200 ms cycle,
                                                        // and the handler stops it after 200 ms, one turn,
                                                        // then shows the lock image.
                                                        RotateAnimation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                        rotate.setInterpolator(new LinearInterpolator());
                                                        rotate.setRepeatCount(Animation.INFINITE);
                                                        rotate.setDuration(200);
                                                        applockStateView.startAnimation(rotate);
                                                        final Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                applockStateView.setAnimation(null);
                                                                applockStateView.setImageResource(R.drawable.lock);
                                                            }
                                                            // Time to wait in milli seconds
                                                        }, 200);
                                                    } else {
                                                        AppUtils.removeJsonKey(getActivity(), info.packageName);
                                                        // The unlock spin runs the other way, 0 to 360, and
                                                        // ends on the unlock image after the same 200 ms.
                                                        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                        rotate.setInterpolator(new LinearInterpolator());
                                                        rotate.setRepeatCount(Animation.INFINITE);
                                                        rotate.setDuration(200);
                                                        applockStateView.startAnimation(rotate);
                                                        final Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                applockStateView.setAnimation(null);
                                                                applockStateView.setImageResource(R.drawable.unlock);
                                                            }
                                                            // Time to wait in milli seconds
                                                        }, 200);
                                                    }

                                                } else {
                                                    // With no pattern stored yet, LockScreenPattern
                                                    // opens under code 1425, which onActivityResult
                                                    // answers only with the adAllowed reset.
                                                    MainActivity.adAllowed = false;
                                                    startActivityForResult(new Intent(getContext(), LockScreenPattern.class), 1425);
                                                }
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setView(R.layout.xiomi_permission_dialog);
                                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        xiomeCheck();
                                                    }
                                                });
                                                dailogSafeInterface.showDialog(builder.create());
                                            }
                                        } else {
                                            // OK opens the system overlay settings for this
                                            // package under
                                            // ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE;
                                            // Cancel just closes the dialog.
                                            dailogSafeInterface.showDialog(new AlertDialog.Builder(getActivity())
                                                    .setTitle(getString(R.string.permission_required))
                                                    .setMessage(getString(R.string.draw))
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            MainActivity.adAllowed = false;
                                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                                    Uri.parse("package:" + getActivity().getPackageName()));
                                                            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.cancel, null)
                                                    .create());
                                        }
                                    } else {
                                        // OK opens HintFragment through the host's FragmentChanger
                                        // rather than a settings screen.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setView(R.layout.stats_permission_dialog);
                                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                changer.add(new HintFragment());
                                            }
                                        });
                                        dailogSafeInterface.showDialog(builder.create());
                                    }
                                } else {
                                    // The locker is off: a dialog that cannot be cancelled tells
                                    // the user, and OK only dismisses it.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                                    alertDialog.setView(LayoutInflater.from(getActivity()).inflate(R.layout.app_locker_disabled, null, false));
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton(R.string.ok_got_it, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dailogSafeInterface.showDialog(alertDialog.create());
                                }
                            }
                        });
                        // The row shows the lock image only when a key exists, and otherwise keeps
                        // the layout's default image. An exception from the lookup is logged and
                        // the row keeps that default.
                        try {
                            if (AppUtils.hasJsonKey(getActivity(), appInfo.packageName)) {
                                applockStateView.setImageResource(R.drawable.lock);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (sections.get(position).equals(getString(R.string.switch_lock_unchanged))) {
                    // Switch lock rows have no permission chain; taps go straight to the state
                    // icon's own listener.
                    for (SwitchLock info : switchLocks) {
                        View rowView = inflater.inflate(R.layout.list_data_view, null, false);

                        final ImageView imgView = (ImageView) rowView.findViewById(R.id.icon_img);
                        imgView.setImageResource(info.iconRes);
                        TextView txtView = (TextView) rowView.findViewById(R.id.title_list);
                        txtView.setText(info.title);
                        TextView txtView_des = (TextView) rowView.findViewById(com.google.android.material.R.id.title);
                        // Every switch lock row shows the prevent_on_of text as its description.
                        txtView_des.setText(R.string.prevent_on_of);
                        ll.addView(rowView);
                        final ImageView applockStateView = (ImageView) rowView.findViewById(R.id.applock_state);
                        // The SwitchLock is stored on the icon itself, because that icon, not the
                        // row, takes the click.
                        applockStateView.setTag(info);
                        // The SwitchLock title is the boolean pref key that holds its lock state.
                        if (AppUtils.getBooleanPref(getActivity(), info.title)) {
                            applockStateView.setImageResource(R.drawable.lock);
                        } else {
                            applockStateView.setImageResource(R.drawable.unlock);
                        }
                        applockStateView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                SwitchLock switchLock = (SwitchLock) v.getTag();
                                // The lock is currently on: clear the pref, then spin 0 to 360 for
                                // 300 ms and end on the unlock image.
                                if (AppUtils.getBooleanPref(getActivity(), switchLock.title)) {
                                    AppUtils.saveBoolean(getActivity(), switchLock.title, false);
                                    RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    rotate.setInterpolator(new LinearInterpolator());
                                    rotate.setRepeatCount(Animation.INFINITE);
                                    rotate.setDuration(300);
                                    v.startAnimation(rotate);

                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            v.setAnimation(null);
                                            ((ImageView) v).setImageResource(R.drawable.unlock);
                                        }
                                        // Time to wait in milli seconds
                                    }, 300);
                                } else {
                                    // Locking saves the current radio state first: as ACTIVE or
                                    // INACTIVE under STATE_ON_WIFI for the title "WIFI", otherwise
                                    // under STATE_ON_BLUE. With no Bluetooth adapter only a toast
                                    // shows, but the lock pref was already set to true.
                                    AppUtils.saveBoolean(getActivity(), switchLock.title, true);
                                    if (switchLock.title.equals("WIFI")) {
                                        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                        if (wifiManager.isWifiEnabled()) {
                                            AppUtils.saveString(getActivity(), "STATE_ON_WIFI", "ACTIVE");
                                        } else {
                                            AppUtils.saveString(getActivity(), "STATE_ON_WIFI", "INACTIVE");
                                        }
                                    } else {
                                        // getDefaultAdapter returns null on a device without
                                        // Bluetooth, which the next check handles.
                                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                        if (mBluetoothAdapter != null) {
                                            if (mBluetoothAdapter.isEnabled()) {
                                                AppUtils.saveString(getActivity(), "STATE_ON_BLUE", "ACTIVE");
                                            } else {
                                                AppUtils.saveString(getActivity(), "STATE_ON_BLUE", "INACTIVE");
                                            }
                                        } else {
                                            Toast.makeText(context, R.string.blue_tooth_not_found, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // The locking spin runs 360 to 0 for one 300 ms turn and ends
                                    // on the lock image.
                                    RotateAnimation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    rotate.setInterpolator(new LinearInterpolator());
                                    rotate.setRepeatCount(Animation.INFINITE);
                                    rotate.setDuration(300);
                                    ((ImageView) v).startAnimation(rotate);
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((ImageView) v).setAnimation(null);
                                            ((ImageView) v).setImageResource(R.drawable.lock);
                                        }
                                        // Time to wait in milli seconds
                                    }, 300);
                                }
                            }
                        });
                    }
                }
                cardView.addView(ll);
                return cardView;
            } catch (Exception ex) {
                ex.printStackTrace();
                return super.getView(position, convertView, parent);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Every position reports disabled, so the ListView itself gives no selection or item
            // click; taps reach only the listeners set on the row views.
            return false;
        }
    }

    /**
     * Always true, so the tap chain never stops at this step and the auto-start dialog in getView
     * is not shown.
     */
    public boolean xiomiCheckDone() {
        return true;
    }

    /**
     * Opens the auto-start management screen at most until the "xiomi" pref is set. If no activity
     * resolves for the component, the pref is set directly so it is not tried again.
     */
    public void xiomeCheck() {
        if (!AppUtils.getBooleanPref(getActivity(), "xiomi")) {
            MainActivity.adAllowed = false;
            final Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, XIOMI_CHECK);
            } else {
                // No Intent available to handle action
                AppUtils.saveBoolean(getActivity(), "xiomi", true);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        changer = (FragmentChanger) context;
        dailogSafeInterface = (DialogHost) context;
    }

    /**
     * Holder filled by the scan. label drives both the recommended lookup and search matching,
     * while packageName keys the lock flag and the icon load.
     */
    class AppInfo {

        String label = "";

        String packageName = "";

        String versionName = "";

        /**
         * Boxed, and unboxed in getView; the scan sets it for each app it adds.
         */
        Boolean isSystemApp;
        int versionCode = 0;
    }

    /**
     * A lock row for a device setting rather than an app; its title serves as both the display
     * text and the pref key.
     */
    class SwitchLock {
        String title;
        String description;
        int iconRes;

        SwitchLock(String title, String description, int iconRes) {
            this.iconRes = iconRes;
            this.title = title;
            this.description = description;
        }
    }
}
