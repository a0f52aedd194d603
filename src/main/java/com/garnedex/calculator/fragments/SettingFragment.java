/*
 * Builds the settings screen: onCreateView inflates the layout, binds each switch, spinner and row
 * to a stored preference through AppUtils, and installs listeners that write the preference back
 * when the user changes it. The host activity must implement FragmentChanger, DialogHost and
 * DriveController, which onAttach casts it to, and many dialogs are shown through the DialogHost.
 * Flows that start another activity for a result (icon change, device admin, folder picker) clear
 * MainActivity.adAllowed first, and onActivityResult sets it back and finishes the flow by request
 * code. Backup scheduling, the fake-password decoy folders and the Drive sign-in state are also
 * handled here.
 */
package com.garnedex.calculator.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DialogHost;
import callbacks.DriveController;
import app.callbacks.FragmentChanger;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.calculator.DeviceAdmin.DemoDeviceAdmin;
import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.service.BackupService;
import com.garnedex.calculator.share.ShareReciver;
import com.garnedex.calculator.views.EmptyActivity;
import com.garnedex.myapplication.R;

import app.data.SyncDatabase;

import app.util.AppConstants;
import app.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingFragment extends Fragment {
    /**
     * Request code for the system add-device-admin screen; onActivityResult re-reads isAdminActive
     * for this code to set unistallLock.
     */
    public final int ACTIVATION_REQUEST = 12945;
    SwitchCompat switchEquals, switchFace, switcDrive, switchBackup, compressImages, SyncPhotos;
    SwitchCompat switchSdCard;
    /**
     * Adds a new BackUpMainFragmnet through the host's FragmentChanger, and setUpRestore attaches
     * it to restoreNow. It reads changer only when clicked, so it works only after onAttach has
     * set that field.
     */
    private View.OnClickListener restoreClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changer.add(new BackUpMainFragmnet());
        }
    };
    /**
     * Host navigation callback, assigned in both onAttach overloads; it stays null until the
     * fragment is attached.
     */
    private FragmentChanger changer;
    /**
     * Filled from fullname and shortName on every onCreateView. Entry i of this list and entry i
     * of languageShortName name the same language, and the language spinner relies on that pairing
     * to turn a selected row into a stored code.
     */
    ArrayList<String> languageFullName = new ArrayList<>();
    ArrayList<String> languageShortName = new ArrayList<>();
    TextView emailr, emailOption, backUpNow, restoreNow;
    View view;
    /**
     * Host DialogHost through which many dialogs here are shown instead of calling show()
     * directly; it is assigned in onAttach.
     */
    DialogHost dailogSafeInterface;
    PackageManager packageManager;
    LinearLayout slideShowSpeedClick;
    TextView slideShowValue;
    SwitchCompat swithShare, unistallLock, vibrateLock;
    LinearLayout vaultFaces;
    /**
     * Asks the package manager for every activity that answers the CONFIG_FACES action string and
     * lists them in a dialog. With MATCH_ALL the platform skips any filtering of the results, and
     * an empty list switches the dialog to its noData message.
     */
    private View.OnClickListener vaultFacesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent genericFaceIntent = new Intent("com.khinfosoft.CONFIG_FACES");
            List<ResolveInfo> faces = getActivity().getPackageManager().queryIntentActivities(genericFaceIntent, PackageManager.MATCH_ALL);
            showAlertFaces(faces);
        }
    };
    TextView fingerSubMsg, faceSubMsg, driveMsg, sdCardMsg;
    LinearLayout changePassword;
    LinearLayout changeQuestion;
    Spinner languageSpinner, iconSpinner, time, memory, calcType, effect;
    DriveController driveController;
    ImageView imageIcon;
    SwitchCompat soundLock;
    /**
     * Display names for the transition spinner. The value stored under "slide" is the selected
     * position (0 to 9 for these 10 names), not the name, so reordering this array changes what
     * stored values mean.
     */
    String[] effects = {"Accordion", "Background To Foreground", "CubeIn", "Cube Out", "Depth Page", "Flip Horizontal", "Flip Vertical", "Rotate Down", "Rotate Up", "Random"};
    /**
     * fullname and shortName must keep the same length and order, because a position in one is
     * looked up in the other; for example, position 3 is "French" and "fr".
     */
    String[] fullname = new String[]{"English", "Spanish", "Italian", "French", "Hindi", "Russian", "Portuguese"};
    String[] shortName = new String[]{"en", "es", "it", "fr", "hi", "ru", "pt"};
    SwitchCompat switchfinger;
    /**
     * The calculator-type spinner maps the stored "type_of_c" onto these rows: "Simple" selects
     * row 0 and any other stored value selects row 1.
     */
    String[] calcTypeString = new String[]{"Simple", "Scientific"};
    TextView iconText;
    private TextView fakePasswordFeedBack;
    private LinearLayout fakePasswordParent;
    /**
     * Request codes passed to startActivityForResult. They must stay distinct from each other and
     * from ACTIVATION_REQUEST and SD_CARD_PERMISSION, because onActivityResult branches on the
     * code alone.
     */
    private static final int APP_ICON_CHANGE_REQUEST = 11344;
    private static final int APP_ICON_VISIABLE_REQUEST = 12455;
    private int APP_ICON_INViSABLE_REQUEST = 12145;
    private int SD_CARD_PERMISSION = 1141;
    DevicePolicyManager devicePolicyManager;
    ComponentName demoDeviceAdmin;
    /**
     * 1100 + 121 is 1221, which differs from every other request code in this class.
     */
    private int RESOLVE_CONNECTION_REQUEST_CODE = 1100 + 121;

    /**
     * Sets up the fingerprint switch. On API 23 and later, startFingerTouch returns an empty
     * string when fingerprint unlock can be offered. The switch then mirrors the "finger"
     * preference: it is checked for "yes" and unchecked for anything else, including the default
     * "no". Any non-empty result is a reason; it is shown in fingerSubMsg and the switch is
     * disabled. Below API 23 the switch is disabled with the android_6 message.
     */
    private void initFinger() {
        if (Build.VERSION.SDK_INT >= 23) {
            String status = startFingerTouch();
            if (status.equals("")) {
                if (AppUtils.getStringPref(getActivity(), "finger", "no").equals("yes")) {
                    switchfinger.setChecked(true);
                } else {
                    switchfinger.setChecked(false);
                }
            } else {
                fingerSubMsg.setText(status);
                switchfinger.setEnabled(false);
            }
        } else {
            switchfinger.setEnabled(false);
            fingerSubMsg.setText(R.string.android_6);
        }
    }

    /**
     * Sets up the fake-password row. When the hosting activity was started with the "fromFake"
     * extra set to true, the whole row is hidden. Otherwise the feedback text shows whether
     * FAKE_PASSWORD is stored, and a tap opens setOrChangeFakePassword.
     */
    private void initFakePassword() {
        // isAdded guards the getActivity calls below, which return null while the fragment is
        // detached.
        if (isAdded()) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                boolean fromFake = intent.getBooleanExtra("fromFake", false);
                if (fromFake) {
                    fakePasswordParent.setVisibility(View.GONE);
                } else {
                    // An empty stored value, which is also the default, counts as no fake password
                    // set.
                    String str = AppUtils.getStringPref(getActivity(), "FAKE_PASSWORD", "");
                    if (str.equals("")) {
                        fakePasswordFeedBack.setText(R.string.fake_not_set);
                    } else {
                        fakePasswordFeedBack.setText(R.string.fake_set_click_to_change);
                        fakePasswordFeedBack.setTextColor(Color.parseColor("#00c853"));
                    }
                    fakePasswordParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setOrChangeFakePassword();
                        }
                    });
                }
            }
        }
    }

    /**
     * Gives the restore entry the same color the screen uses for entries that are set, and routes
     * its tap to restoreClickListner.
     */
    private void setUpRestore() {
        restoreNow.setTextColor(Color.parseColor("#00c853"));
        restoreNow.setOnClickListener(restoreClickListner);
    }

    /**
     * Reads the Drive app folder for the signed-in account, then lists its children. Tasks.whenAll
     * on the single task reports success only once getAppFolder has succeeded, so fil.getResult()
     * can be read inside that callback. Each child title is appended to a local buffer. A failure
     * of either step shows the unable_to_connect_google_drive toast.
     */
    private void checkFileGoogleDrive() {
        final Task<DriveFolder> fil = getDriveResourceClient().getAppFolder();
        Tasks.whenAll(fil)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        DriveFolder folder = fil.getResult();
                        final Task<MetadataBuffer> listTask = getDriveResourceClient().listChildren(folder);
                        listTask.addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(@NonNull Task task) {
                                MetadataBuffer mb = (MetadataBuffer) task.getResult();
                                StringBuffer stringBuffer = new StringBuffer();
                                for (Metadata md : mb) {
                                    stringBuffer.append(md.getTitle() + " \n");
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        Toast.makeText(getActivity(), R.string.unable_to_connect_google_drive, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                        );
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getActivity(), R.string.unable_to_connect_google_drive, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows a non-cancelable dialog that sets or replaces FAKE_PASSWORD. Submit runs these checks
     * in order, stops at the first failure and marks the field at fault: the vault field is not
     * blank, the vault field equals the stored real password under AppConstants.passwordKey, the
     * trimmed fake password is 4 to 8 characters long, and the fake text differs from the real
     * password. On success it saves the value, updates the row's feedback text, builds the decoy
     * folders through setUpFake and dismisses the dialog; the cancel text only dismisses.
     */
    private void setOrChangeFakePassword() {
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.set_fake_password, null, false);
        final Dialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setCancelable(false)
                .create();
        // Read once while the dialog is built; it only chooses the set or change wording below and
        // is not compared during submit.
        final String fakePassword = AppUtils.getStringPref(getActivity(), "FAKE_PASSWORD", "");
        final EditText vaultPassword = (EditText) content.findViewById(R.id.vaultPassword);
        final EditText fakePasswordEditText = (EditText) content.findViewById(R.id.fakePwd);
        final TextView title = (TextView) content.findViewById(R.id.message);
        TextView cancelTextView = (TextView) content.findViewById(R.id.cancel);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        });
        TextView submit = (TextView) content.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vault field must hold the stored vault password before the fake password is
                // checked.
                if (vaultPassword.getText().toString().trim().length() == 0) {
                    vaultPassword.setError("Enter the vault password");
                    return;
                }
                if (!vaultPassword.getText().toString().equals(AppUtils.getStringPref(getActivity(), AppConstants.passwordKey, ""))) {
                    vaultPassword.setError("Wrong vault password");
                    return;
                }
                // Both bounds are inclusive: "123" (3) is rejected, "1234" and "12345678" pass,
                // and "123456789" (9) is rejected.
                if (fakePasswordEditText.getText().toString().trim().length() == 0 || fakePasswordEditText.getText().toString().trim().length() < 4 || fakePasswordEditText.getText().toString().trim().length() > 8) {
                    fakePasswordEditText.setError("Password should be between 4-8 length");
                    return;
                }
                if (!AppUtils.getStringPref(getActivity(), AppConstants.passwordKey, "").equals(fakePasswordEditText.getText().toString())) {
                    AppUtils.saveString(getActivity(), "FAKE_PASSWORD", fakePasswordEditText.getText().toString());
                    fakePasswordFeedBack.setText(R.string.change_fake_password);
                    fakePasswordFeedBack.setTextColor(Color.parseColor("#00c853"));
                    // Runs on every successful save, but setUpFake builds the folders only when
                    // fake_dir does not exist yet.
                    setUpFake();
                    if (alertDialog != null & alertDialog.isShowing())
                        alertDialog.dismiss();
                } else {
                    fakePasswordEditText.setError("Fake Password can't be same as real password !!");
                }
                return;
            }
        });
        // The wording depends on whether FAKE_PASSWORD was empty when the dialog opened: empty
        // shows set_fake_password with a set button, otherwise change_fake_password with a change
        // button.
        if (fakePassword.equals("")) {
            title.setText(R.string.set_fake_password);
            submit.setText(R.string.set);
        } else {
            title.setText(R.string.change_fake_password);
            submit.setText(R.string.change);
        }
        dailogSafeInterface.showDialog(alertDialog);
    }

    /**
     * Collects the files directly inside ".backup" at the external storage root whose names start
     * with "cv". The list is empty when the folder is missing or when listFiles returns null,
     * which happens if the path is not a readable directory.
     */
    private ArrayList<File> chekBackUpFileForFile() {
        ArrayList<File> allBackUps = new ArrayList<>();
        File backup_dir = new File(Environment.getExternalStorageDirectory(), ".backup/");
        if (backup_dir.exists()) {
            File[] files = backup_dir.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().startsWith("cv")) {
                        allBackUps.add(files[i]);
                    }
                }
            }
        }
        return allBackUps;
    }

    /**
     * AppUtils.getWritableStatus returns a pair. When first is true, second sets the switch state;
     * when first is false, the switch is disabled with the "No SD Card Found" message.
     */
    private void checkSdcard() {
        Pair<Boolean, Boolean> status = AppUtils.getWritableStatus(getActivity());
        boolean show = status.first;
        if (show) {
            switchSdCard.setChecked(status.second);
        } else {
            sdCardMsg.setText("No SD Card Found");
            switchSdCard.setEnabled(false);
        }
    }

    /**
     * Computes the first time of the scheduled backup and records it. It starts from now with the
     * hour set to 2, keeping minutes and seconds, then moves one day, week, month or year ahead
     * according to the stored backUpTimeKey period. An empty or unknown period leaves it at
     * today's 02 hour, which may already have passed. The moment is also saved as "dd-MM-yyyy
     * HH:mm" text under "bcsh". Example: at 14:37 on 15 March with "Daily", the result is 16 March
     * at 02:37.
     */
    private Calendar setTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 2);

        String type = AppUtils.getStringPref(getActivity(), AppConstants.backUpTimeKey, "");
        if (type.equals("Daily")) {
            // Calendar is lenient by default, so an overflow rolls into the next field: "Daily" on
            // 31 December becomes 1 January of the next year, and "Monthly" on 31 January of a
            // non-leap year becomes 3 March.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
        } else if (type.equals("Weekly")) {
            calendar.set(Calendar.WEEK_OF_YEAR, calendar.get(Calendar.WEEK_OF_YEAR) + 1);
        } else if (type.equals("Monthly")) {
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        } else if (type.equals("Yearly")) {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        }
        SimpleDateFormat formatType = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String date = formatType.format(calendar.getTime());
        AppUtils.saveString(getActivity(), "bcsh", date);
        return calendar;
    }

    /**
     * Wires the backup section. Backup Now starts BackupService with the "backupnow" extra. The
     * storage spinner stores its position as text under "backup_memory". The period spinner stores
     * its name under backUpTimeKey and reschedules the alarm when it changes. switchBackup stores
     * "do_back_up" and enables or disables both spinners through setEnabled. Both spinners are
     * assigned here, and setEnabled needs them.
     */
    private void setupBackup(View cview) {
        final List<String> filePath = new ArrayList<>();
        // The storage list holds a single path, so the spinner shows one row, and rows are
        // labelled by position rather than by this path text.
        filePath.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        backUpNow = (TextView) cview.findViewById(R.id.backUpNow);
        backUpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BackupService.class);
                intent.putExtra("backupnow", true);
                getActivity().startService(intent);
            }
        });
        final List<String> periods = Arrays.asList("Daily", "Weekly", "Monthly", "Yearly");
        memory = (Spinner) cview.findViewById(R.id.memory);
        // Both views label rows by position; the closed view also sets a fixed text size and right
        // alignment.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, filePath) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView textview = (TextView) super.getDropDownView(position, convertView, parent);
                if (position == 0) {
                    textview.setText("Phone Momory");
                } else if (position == 1) {
                    textview.setText("SD Card");
                } else
                    textview.setText("External Memory");
                // Stored values are positions as text, so "0" marks row 0, and that row is tinted
                // with the theme color.
                String current = AppUtils.getStringPref(getActivity(), "backup_memory", "0");
                if (current.equals("" + position)) {
                    textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.apptheamecolor));
                }
                return textview;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textview = (TextView) super.getView(position, convertView, parent);
                if (position == 0) {
                    textview.setText("Phone Momory");
                } else if (position == 1) {
                    textview.setText("SD Card");
                } else
                    textview.setText("External Memory");
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15_sp));
                textview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return textview;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        memory.setAdapter(adapter);
        // A Spinner reports its initial selection once after layout, so this listener also
        // rewrites "backup_memory" for the starting row.
        memory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.saveString(getActivity(), "backup_memory", position + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // parseInt needs a numeric string, and the listener above writes positions as text. The
        // bounds check skips setSelection for a stored index that the one-row list cannot show.
        int backup_momory_selected = Integer.parseInt(AppUtils.getStringPref(getActivity(), "backup_memory", "0"));
        if (backup_momory_selected < filePath.size()) {
            memory.setSelection(backup_momory_selected);
        }
        time = (Spinner) cview.findViewById(R.id.time);
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, periods) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView textview = (TextView) super.getDropDownView(position, convertView, parent);
                String str = textview.getText().toString();
                if (str.equals(AppUtils.getStringPref(getActivity(), AppConstants.backUpTimeKey, ""))) {
                    textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.apptheamecolor));
                }
                return textview;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textview = (TextView) super.getView(position, convertView, parent);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15_sp));
                textview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return textview;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        time.setAdapter(adapter);
        time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The stored name is compared first, so a callback for the period already stored
                // does nothing. With nothing stored yet, the spinner starts at row 0; because
                // "Daily" differs from the empty string, the first callback stores "Daily" and
                // schedules the alarm.
                String str = AppUtils.getStringPref(getActivity(), AppConstants.backUpTimeKey, "");
                if (!str.equals(periods.get(position))) {
                    AppUtils.saveString(getActivity(), AppConstants.backUpTimeKey, periods.get(position));
                    setSheduleBack();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // indexOf gives -1 for an empty or unknown stored period, and the selection then stays at
        // row 0.
        int timeSelected = periods.indexOf(AppUtils.getStringPref(getActivity(), AppConstants.backUpTimeKey, ""));
        if (timeSelected > -1) time.setSelection(timeSelected);
        switchBackup = cview.findViewById(R.id.switchBackup);
        switchBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.saveBoolean(getActivity(), "do_back_up", isChecked);
                setEnabled(isChecked);
            }
        });
        // The listener is already attached, but CompoundButton notifies it only when the state
        // changes. When the state does change, the listener stores the same value, and its nested
        // setEnabled finds the switch already in that state, so the calls do not loop.
        setEnabled(AppUtils.getBooleanPref(getActivity(), "do_back_up"));
    }

    /**
     * Casts the host to the three callback interfaces; a host that lacks any of them fails here
     * with ClassCastException. onAttach(Context) below assigns the same fields from the same host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        changer = (FragmentChanger) activity;
        dailogSafeInterface = (DialogHost) activity;
        driveController = (DriveController) activity;
    }

    /**
     * Sets the locale of this fragment's Resources to the given code, such as "es", by updating
     * its Configuration in place. Views that already show text keep it until they are inflated
     * again.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.setting_menu, menu);
    }

    /**
     * Only idea_setting is handled: it shows a non-cancelable warning dialog whose icon is tinted
     * red with MULTIPLY. Every item, handled or not, still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.idea_setting) {
            View warningView = LayoutInflater.from(getActivity()).inflate(R.layout.waring_dialog_lay, null, false);
            ImageView imageView = (ImageView) warningView.findViewById(R.id.warning);
            imageView.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
            Dialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setView(warningView)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_i_got_it, null)
                    .create();
            dailogSafeInterface.showDialog(alertDialog);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        packageManager = getActivity().getPackageManager();
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        // The try block covers a host that is not an AppCompatActivity or has no support action
        // bar; in that case the title is left unchanged.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.setting);
        } catch (Exception e) {

        }
        // The lists are fields, so they outlive the view. onCreateView runs again whenever the
        // view is rebuilt, and without the clear each run would append another copy of every
        // language.
        languageFullName.clear();
        languageFullName.addAll(Arrays.asList(fullname));
        languageShortName.clear();
        languageShortName.addAll(Arrays.asList(shortName));
        view = inflater.inflate(R.layout.app_setting_layout, null, false);
        fakePasswordParent = (LinearLayout) view.findViewById(R.id.fakePasswordParent);
        fakePasswordFeedBack = (TextView) view.findViewById(R.id.fakePasswordFeedBack);
        SyncPhotos = (SwitchCompat) view.findViewById(R.id.SyncPhotos);
        // The stored state is set before the listener exists, so restoring it does not run the
        // Drive check.
        SyncPhotos.setChecked(AppUtils.getBooleanPref(getActivity(), AppConstants.enableSyncKey));
        SyncPhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning sync on requires a connected Drive account. Otherwise the preference is
                // forced false and the switch flips back. That setChecked(false) re-enters this
                // listener with false, which stores false again.
                if (isChecked) {
                    if (driveController.isConnected()) {
                        AppUtils.saveBoolean(getActivity(), AppConstants.enableSyncKey, true);
                    } else {
                        AppUtils.saveBoolean(getActivity(), AppConstants.enableSyncKey, false);
                        SyncPhotos.setChecked(false);
                        Toast.makeText(getActivity(), getString(R.string.enable_drive_first), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    AppUtils.saveBoolean(getActivity(), AppConstants.enableSyncKey, false);
                }
            }
        });
        setupBackup(view);
        view.findViewById(R.id.battery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View content = LayoutInflater.from(getActivity()).inflate(R.layout.battery_settings, null, false);
                androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                        .setView(content)
                        .create();
                dailogSafeInterface.showDialog(alertDialog);

            }
        });
        switchFace = (SwitchCompat) view.findViewById(R.id.switchFace);
        faceSubMsg = (TextView) view.findViewById(R.id.faceSubMsg);
        // The face-down switch needs an accelerometer. Without one, the switch is disabled and its
        // stored state is not shown, but its listener is still attached below.
        SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            switchFace.setEnabled(false);
            faceSubMsg.setText(R.string.sensor_not_found);
        } else {
            switchFace.setChecked(AppUtils.getBooleanPref(getActivity(), "face_down"));
        }
        switchFace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.saveBoolean(getActivity(), "face_down", isChecked);
                // Only a MainActivity host is told to reload the face-down setting; any other host
                // just gets the stored preference.
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.refreshFaceDown();
                }
            }
        });
        calcType = view.findViewById(R.id.calcType);
        // The closed spinner always shows its text in the theme color, while the drop-down tints
        // only the row that matches the stored type.
        calcType.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, calcTypeString) {
                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    TextView textview = (TextView) super.getDropDownView(position, convertView, parent);
                                    String str = textview.getText().toString();
                                    if (AppUtils.getStringPref(getActivity(), "type_of_c", "Simple").equals(str)) {
                                        textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.apptheamecolor));
                                    }
                                    return textview;
                                }

                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    TextView textview = (TextView) super.getView(position, convertView, parent);
                                    textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15_sp));
                                    textview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                    textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.apptheamecolor));
                                    return textview;
                                }
                            }
        );
        // A stored "Simple", which is also the default, selects row 0, and any other value selects
        // row 1. For a stored "Simple" or "Scientific", the spinner's first layout callback finds
        // the same value and writes nothing.
        calcType.setSelection(AppUtils.getStringPref(getActivity(), "type_of_c", "Simple").equals("Simple") ? 0 : 1);
        calcType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String str = AppUtils.getStringPref(getActivity(), "type_of_c", "Simple");
                if (!str.equals(calcTypeString[position])) {
                    AppUtils.saveString(getActivity(), "type_of_c", calcTypeString[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        vaultFaces = (LinearLayout) view.findViewById(R.id.vaultFaces);
        vaultFaces.setOnClickListener(vaultFacesClick);
        driveMsg = (TextView) view.findViewById(R.id.driveMsg);
        restoreNow = (TextView) view.findViewById(R.id.restoreNow);
        setUpRestore();
        switchSdCard = (SwitchCompat) view.findViewById(R.id.switchSdCard);
        sdCardMsg = (TextView) view.findViewById(R.id.sdCardMsg);
        // Runs before the listener below is attached, so restoring the switch never opens the
        // folder-picker prompt.
        checkSdcard();
        switchSdCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only turning the switch on does anything. The prompt's OK opens the system
                // folder picker if some activity handles ACTION_OPEN_DOCUMENT_TREE, and the chosen
                // tree comes back to onActivityResult under SD_CARD_PERMISSION; otherwise a toast
                // reports that no activity was found. This prompt is shown with show() directly.
                if (isChecked) {
                    final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder.setView(R.layout.alert_dialog_dialog);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            List<ResolveInfo> resInfos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                            if (resInfos.size() > 0) {
                                // MainActivity.adAllowed is cleared before each
                                // startActivityForResult in this class, and onActivityResult sets
                                // it back to true.
                                MainActivity.adAllowed = false;
                                startActivityForResult(intent, SD_CARD_PERMISSION);
                            } else {
                                Toast.makeText(getActivity(), "Activity not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).create().show();

                }
            }
        });
        emailr = view.findViewById(R.id.emailr);
        switchEquals = (SwitchCompat) view.findViewById(R.id.switchEquals);
        switcDrive = (SwitchCompat) view.findViewById(R.id.switcDrive);
        compressImages = (SwitchCompat) view.findViewById(R.id.compressImages);
        compressImages.setChecked(AppUtils.getBooleanPref(getActivity(), "compimg"));
        compressImages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.saveBoolean(getActivity(), "compimg", isChecked);
            }
        });
        // Both values come from the host's DriveController before the listener is attached, so the
        // initial check does not open a dialog.
        driveMsg.setText(driveController.getAccountEmail());
        switcDrive.setChecked(driveController.isConnected());
        switcDrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning Drive on only shows the warning; sign-in starts from its OK through
                // driveController.startSignIn. The public setDriveActive lets the host push the
                // resulting state into this switch and the account text.
                if (isChecked) {
                    Dialog dailog = new AlertDialog.Builder(getActivity()).setMessage(R.string.google_drive_warning)
                            .setPositiveButton(R.string.ok_got_it, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    driveController.startSignIn();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .create();
                    dailogSafeInterface.showDialog(dailog);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(R.string.warning);
                    dialog.setMessage(getString(R.string.logging));
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtils.saveBoolean(getActivity(), AppConstants.enableSyncKey, false);
                            // This setChecked(false) runs the sync listener's off branch, which
                            // stores false once more.
                            SyncPhotos.setChecked(false);
                            new SyncDatabase(getActivity()).clearAll();
                            driveController.signOut();
                            Toast.makeText(getActivity(), "Logged out of Google Drive", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               switcDrive.setChecked(true);
                            }
                    });
                    dialog.create().show();

                }
            }
        });
        switchEquals.setChecked(AppUtils.getBooleanPref(getActivity(), "equlsToEnter"));
        switchEquals.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppUtils.saveBoolean(getActivity(), "equlsToEnter", isChecked);
            }
        });
        // demoDeviceAdmin names this app's DemoDeviceAdmin receiver, and the uninstall-lock switch
        // starts from whether that admin is active now.
        devicePolicyManager = (DevicePolicyManager) getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        Application app = getActivity().getApplication();
        demoDeviceAdmin = new ComponentName(app, DemoDeviceAdmin.class);
        unistallLock = (SwitchCompat) view.findViewById(R.id.switchuninstall);
        unistallLock.setChecked(devicePolicyManager.isAdminActive(demoDeviceAdmin));
        unistallLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While the admin is not active, checking the switch does not make the app an
                // admin by itself: the switch goes back off at once and a dialog explains.
                // Activate opens the system add-device-admin screen, and onActivityResult re-reads
                // isAdminActive to set the switch. Unchecking calls removeActiveAdmin directly.
                if (isChecked) {
                    if (!devicePolicyManager.isAdminActive(demoDeviceAdmin)) {
                        // This setChecked(false) re-enters the listener with false, which calls
                        // removeActiveAdmin before the dialog is built.
                        unistallLock.setChecked(false);
                        //add admin again.
                        Log.e("DeviceAdminActive==", demoDeviceAdmin + "");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.adAllowed = false;
                                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, demoDeviceAdmin);
                                intent.setFlags(0);
                                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.uninstall_prevention_msg));
                                startActivityForResult(intent, ACTIVATION_REQUEST);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.setMessage(R.string.admin_msg_uninstall_prevention);
                        dailogSafeInterface.showDialog(builder.create());
                    }
                } else {
                    devicePolicyManager.removeActiveAdmin(demoDeviceAdmin);
                }
            }
        });
        // The stored "slide" int is passed straight to setSelection, so it must be a valid row of
        // effects (0 to 9). The listener writes only when the selected row differs from it.
        effect = (Spinner) view.findViewById(R.id.effect);
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, effects) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textview = (TextView) super.getView(position, convertView, parent);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15_sp));
                textview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                return textview;
            }
        };
        effect.setAdapter(arrayAdapter);
        effect.setSelection(AppUtils.getIntPref(getActivity(), "slide", 0));
        effect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != AppUtils.getIntPref(getActivity(), "slide", 0)) {
                    AppUtils.saveInt(getActivity(), "slide", position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        swithShare = (SwitchCompat) view.findViewById(R.id.swithShare);
        emailOption = (TextView) view.findViewById(R.id.emailOption);
        // The option label set below also drives EmailOptionClickListener. When it reads
        // R.string.set, the dialog uses the set wording with an empty field; otherwise it prefills
        // the stored address.
        emailOption.setOnClickListener(new EmailOptionClickListener(this));
        // With no stored "remail", the address line shows no_email_address and the option reads
        // set. With an address stored, the address is shown and the option reads change.
        String email = AppUtils.getStringPref(getActivity(), "remail", "");
        if (email.equals("")) {
            emailr.setText(R.string.no_email_address);
            emailr.setTextColor(Color.parseColor("#d50000"));
            emailOption.setText(R.string.set);
            emailOption.setTextColor(Color.parseColor("#d50000"));
        } else {
            emailr.setText(email);
            emailr.setTextColor(Color.parseColor("#00c853"));
            emailOption.setText(R.string.change);
            emailOption.setTextColor(Color.parseColor("#d50000"));
        }
        soundLock = (SwitchCompat) view.findViewById(R.id.switchsound);
        View contact = view.findViewById(R.id.contactus);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.adAllowed = false;
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "support@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.calc_help));
                emailIntent.putExtra(Intent.EXTRA_TEXT, " - ");
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
            }
        });
        languageSpinner = (Spinner) view.findViewById(R.id.languageChooser);
        iconSpinner = (Spinner) view.findViewById(R.id.spinner);
        imageIcon = (ImageView) view.findViewById(R.id.imageIcon);
        iconText = (TextView) view.findViewById(R.id.icontext);
        switchfinger = (SwitchCompat) view.findViewById(R.id.switchfinger);
        fingerSubMsg = (TextView) view.findViewById(R.id.fingerSubMsg);
        // Each entry of aliases is read as a Pair whose first value is a drawable resource id, or
        // 0 for the text-only choice. The drop-down inflates its own row layout for every position
        // instead of reusing convertView.
        ArrayAdapter iconAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, CalculatorApplication.getInstance().aliases) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                View view = LayoutInflater.from(getActivity()).inflate(R.layout.icon_selector_frop_down_layout, null, false);
                if (((Pair<Integer, ?>) CalculatorApplication.getInstance().aliases.get(position)).first == 0) {
                    view.findViewById(R.id.text).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imageCont).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.text).setVisibility(View.GONE);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageCont);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(((Pair<Integer, ?>) CalculatorApplication.getInstance().aliases.get(position)).first);
                }
                return view;
            }

        };
        iconSpinner.setAdapter(iconAdapter);
        iconAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The stored icon key defaults to 1. A value at or past aliases.size() is not a row index,
        // so it is passed through CalculatorApplication.indexOfAlias to get one. For example, with
        // 5 aliases a stored 5 or 7 is converted, while a stored 3 is used as is.
        int currentAppIcon = AppUtils.getIntPref(getActivity(), AppConstants.appIconKey, 1);
        if (currentAppIcon >= CalculatorApplication.aliases.size()) {
            currentAppIcon = CalculatorApplication.indexOfAlias(currentAppIcon);
        }
        iconSpinner.setSelection(currentAppIcon);
        // Row 0 is shown as text instead of an image, both here and in the drop-down.
        if (currentAppIcon == 0) {
            iconText.setVisibility(View.VISIBLE);
            imageIcon.setVisibility(View.GONE);
        } else {
            iconText.setVisibility(View.GONE);
            // An index above the list size falls back to the image of alias 1.
            if (currentAppIcon > CalculatorApplication.getInstance().aliases.size()) {
                imageIcon.setImageResource(((Pair<Integer, ?>) CalculatorApplication.getInstance().aliases.get(1)).first);
            } else {
                imageIcon.setImageResource(((Pair<Integer, ?>) CalculatorApplication.getInstance().aliases.get(currentAppIcon)).first);

            }
        }
        // Tapping the icon area opens the same drop-down as tapping the spinner itself.
        view.findViewById(R.id.iconCont).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconSpinner.performClick();
            }
        });
        iconSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Only a row different from the stored appIconKey starts a change, so selecting
                // the stored row again does nothing.
                if (position != AppUtils.getIntPref(getActivity(), AppConstants.appIconKey, 1)) {
                    // Row 0 first shows a non-cancelable alert whose steps_to_unlock text has the
                    // stored password filled in. Its Cancel selects the stored appIconKey row
                    // again, and its OK continues like the other rows. Every change launches
                    // EmptyActivity with the chosen row as "pos", and the returning result shows
                    // the change_icon notice.
                    if (position == 0) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                        View alertView = LayoutInflater.from(getActivity()).inflate(R.layout.hide_icon_alert, null, false);
                        TextView textView = (TextView) alertView.findViewById(R.id.textView5);
                        textView.setText(String.format(getString(R.string.steps_to_unlock), AppUtils.getStringPref(getActivity(), AppConstants.passwordKey, "")));
                        builder.setCancelable(false);
                        builder.setView(alertView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                iconSpinner.setSelection(AppUtils.getIntPref(getActivity(), AppConstants.appIconKey, 1));
                            }
                        }).setPositiveButton(R.string.ok_got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                iconText.setVisibility(View.VISIBLE);
                                imageIcon.setVisibility(View.GONE);
                                Intent intent = new Intent(getActivity(), EmptyActivity.class);
                                intent.putExtra("pos", position);
                                MainActivity.adAllowed = false;
                                startActivityForResult(intent, APP_ICON_CHANGE_REQUEST);
                            }
                        });
                        DialogHost host = (DialogHost) getActivity();
                        host.showDialog(builder.create());
                    } else {
                        imageIcon.setVisibility(View.VISIBLE);
                        imageIcon.setImageResource(((Pair<Integer, ?>) CalculatorApplication.getInstance().aliases.get(position)).first);
                        iconText.setVisibility(View.GONE);
                        Intent intent = new Intent(getActivity(), EmptyActivity.class);
                        intent.putExtra("pos", position);
                        MainActivity.adAllowed = false;
                        startActivityForResult(intent, APP_ICON_CHANGE_REQUEST);
                    }
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // languageFullName supplies the row labels, and the stored "lang" code is mapped to a row
        // through languageShortName. The closed spinner always shows its text in the theme color.
        ArrayAdapter languageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, languageFullName) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView textview = (TextView) super.getDropDownView(position, convertView, parent);

                String current = AppUtils.getStringPref(getActivity(), "lang", "en");
                // For example, a stored "fr" has index 3, so the "French" row is tinted; a code
                // missing from the list gives -1 and tints no row.
                if (languageShortName.indexOf(current) == position) {
                    textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.apptheamecolor));
                }
                return textview;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textview = (TextView) super.getView(position, convertView, parent);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.size_15_sp));
                textview.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                textview.setTextColor(ContextCompat.getColor(getActivity(), R.color.apptheamecolor));
                return textview;
            }
        };

        languageSpinner.setAdapter(languageAdapter);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A stored code that is not in languageShortName gives index -1 here.
        languageSpinner.setSelection(languageShortName.indexOf(AppUtils.getStringPref(getActivity(), "lang", "en")));
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // A different row takes effect only after OK on the restart message: the code at
                // the same index in languageShortName is saved, and the host activity is finished
                // 200 ms later. Cancel keeps the stored code.
                if (position != languageShortName.indexOf(AppUtils.getStringPref(getActivity(), "lang", "en"))) {
                    Dialog dialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.restart_message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppUtils.saveString(getActivity(), "lang", languageShortName.get(position));
                                    // new Handler() binds to the calling thread's looper, here the
                                    // main thread, so finish runs on the UI thread.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getActivity().finish();
                                        }
                                    }, 200);
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
                    dailogSafeInterface.showDialog(dialog);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        vibrateLock = (SwitchCompat) view.findViewById(R.id.switchvibrate);
        slideShowSpeedClick = (LinearLayout) view.findViewById(R.id.slideshowspeed);
        slideShowValue = (TextView) view.findViewById(R.id.slideshowvalue);
        changePassword = (LinearLayout) view.findViewById(R.id.change_password);
        changeQuestion = (LinearLayout) view.findViewById(R.id.change_question);
        // The stored speed is a whole number of seconds kept as text, and it defaults to "2".
        slideShowValue.setText(AppUtils.getStringPref(getActivity(), "slidespeed", "2") + " " + (getString(R.string.d_sec_slide_applocker_setting)));
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                // The action bar is hidden before switching fragments; the same
                // ChangePasswordSetting is reused, with "password" or "question" as its argument.
                Fragment fragment = ChangePasswordSetting.getInstance("password");
                changer.changeFragment(fragment);
            }
        });
        changeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                Fragment fragment = ChangePasswordSetting.getInstance("question");
                changer.changeFragment(fragment);
            }
        });
        soundLock.setChecked(AppUtils.getBooleanPref(getActivity(), "audiosettings"));
        vibrateLock.setChecked(AppUtils.getBooleanPref(getActivity(), "vibratesettting"));
        slideShowSpeedClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                View inflate = LayoutInflater.from(v.getContext()).inflate(R.layout.playback_speed_layout, null, false);
                final SeekBar seekBar = (SeekBar) inflate.findViewById(R.id.seekbartime);
                // parseInt needs numeric text, and the OK handler below saves progress numbers.
                // Progress is set while the layout's max applies; setMax(10) then limits the bar
                // to 0 to 10 and clamps any larger stored value to 10.
                int savedSpeed = Integer.parseInt(AppUtils.getStringPref(getActivity(), "slidespeed", "2"));
                seekBar.setProgress(savedSpeed);
                final TextView selectedlimit = (TextView) inflate.findViewById(R.id.selectedlimit);
                TextView title = (TextView) inflate.findViewById(R.id.title_dialog);
                title.setText(getString(R.string.slideshow_speed_applocker_setting));
                seekBar.getProgressDrawable().setColorFilter(Color.rgb(96, 92, 168), PorterDuff.Mode.SRC_ATOP);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        selectedlimit.setText((progress) + " " + getString(R.string.seconds));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                seekBar.setMax(10);

                Dialog dialog = new AlertDialog.Builder(v.getContext())
                        .setView(inflate)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK stores the bar position as text, so progress 5 saves "5", and
                                // updates the row label to match; cancel discards the change.
                                AppUtils.saveString(getActivity(), "slidespeed", seekBar.getProgress() + "");
                                slideShowValue.setText(seekBar.getProgress() + " " + getString(R.string.d_sec_slide_applocker_setting));
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
                dailogSafeInterface.showDialog(dialog);
            }
        });
        // The ShareReciver component is enabled or disabled to match the switch, with
        // DONT_KILL_APP so the app keeps running. Enabling also shows the share instructions
        // through MainActivity.showDialog, which needs a MainActivity host. The "Share" preference
        // is written after the component change in both cases.
        swithShare.setChecked(AppUtils.getBooleanPref(getActivity(), "Share"));
        swithShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final ComponentName compName = new ComponentName(getActivity().getApplicationContext(), ShareReciver.class);
                if (isChecked) {
                    getActivity().getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    View content = LayoutInflater.from(getActivity()).inflate(R.layout.share_layout, null, false);
                    Dialog dialog = new AlertDialog.Builder(getActivity())
                            .setView(content)
                            .setPositiveButton(getString(R.string.ok_got_it), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create();
                    ((MainActivity) getActivity()).showDialog(dialog);
                } else {
                    getActivity().getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
                AppUtils.saveBoolean(getActivity(), "Share", isChecked);
            }
        });
        soundLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.saveBoolean(getActivity(), "audiosettings", isChecked);
                    // Turning sound on also loads the click sound from assets. Turning it off
                    // resets AppConstants.clickSoundId.
                    AppUtils.loadClickSound(getActivity().getAssets());
                } else {
                    AppUtils.saveBoolean(getActivity(), "audiosettings", isChecked);
                    AppConstants.clickSoundId = 0;
                }
            }
        });
        // The strings "yes" and "no" stored here are what initFinger reads back, and any other
        // value counts as off.
        switchfinger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppUtils.saveString(getActivity(), "finger", "yes");
                } else {
                    AppUtils.saveString(getActivity(), "finger", "no");
                }
            }
        });
        vibrateLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both branches store the switch state, so this has the same effect as saving
                // isChecked directly.
                if (isChecked) {
                    AppUtils.saveBoolean(getActivity(), "vibratesettting", isChecked);
                } else {
                    AppUtils.saveBoolean(getActivity(), "vibratesettting", isChecked);
                }
            }
        });
        // These run after every listener is attached, so initFinger's setChecked can fire the
        // fingerprint listener, which stores the same "yes" or "no" again.
        initFinger();
        initFakePassword();
        return view;
    }

    /**
     * Keeps the backup switch and its two spinners in step. time and memory are assigned in
     * setupBackup, so calling this before setupBackup has run fails with a NullPointerException.
     */
    public void setEnabled(boolean checked) {
        switchBackup.setChecked(checked);
        time.setEnabled(checked);
        memory.setEnabled(checked);
    }

    /**
     * Replaces the backup alarm. The PendingIntent has request code 0 and an identical
     * BackupService intent on every call, so cancel matches the alarm set before. The new alarm
     * starts at the time from setTime and repeats inexactly at INTERVAL_DAY, waking the device
     * through RTC_WAKEUP. An explicit mutability flag such as FLAG_IMMUTABLE is required for
     * PendingIntents on API 31 and later.
     */
    public void setSheduleBack() {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), BackupService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = setTime();
        alarmManager.cancel(pendingIntent);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }


    private void showAlertating() {
    }


    /**
     * Builds the decoy folder tree in "fake_dir" under the app's private files directory only when
     * that directory does not exist yet, so later fake-password changes keep an existing tree.
     */
    private void setUpFake() {
        File fake_base_directory = new File(getActivity().getFilesDir(), "fake_dir/");
        if (!fake_base_directory.exists()) {
            fake_base_directory.mkdirs();
            createFileSystem(fake_base_directory);
        }

    }


    /**
     * Creates one folder per type in AppConstants.folderTypes and, inside each, one folder for
     * every "name" listed under that type in the fixed JSON below. For instance, if "photo" is one
     * of the types, fake_dir/photo/My Photos and three more folders are made. Existing folders are
     * kept, so a second run only fills gaps. A type missing from the JSON makes getJSONArray
     * throw, and any exception surfaces as a RuntimeException.
     */
    public void createFileSystem(File fake_base_directory) {
        try {
            JSONObject jsonObject = new JSONObject("{\n" +
                    "  \"photo\": [\n" +
                    "    {\n" + "" +
                    "      \"name\": \"My Photos\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"name\": \"Camera Snaps\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"name\": \"intruder selfies\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"name\": \"Downloads\"\n" +
                    "    }\n" +
                    "  ],\n" +
                    "  \"video\": [\n" +
                    "    {\n" +
                    "      \"name\": \"My Videos\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"name\": \"Cam Recorded\"\n" +
                    "    }\n" +
                    "  ],\n" +
                    "  \"audio\": [\n" +
                    "    {\n" +
                    "      \"name\": \"My Files\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"name\": \"New Folder\"\n" +
                    "    }\n" +
                    "  ],\n" +
                    "  \"file\": [\n" +
                    "    {\n" +
                    "      \"name\": \"My Files\"\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"name\": \"New Folder\"\n" +
                    "    }\n" +
                    "  ]\n" +
                    "}");
            for (int i = 0; i < AppConstants.folderTypes.length; i++) {
                JSONArray jsonArray = jsonObject.getJSONArray(AppConstants.folderTypes[i]);
                File parent = new File(fake_base_directory, AppConstants.folderTypes[i]);
                if (!parent.exists()) {
                    parent.mkdir();
                }
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject rowJsonObject = jsonArray.getJSONObject(j);
                    File file = new File(parent, rowJsonObject.getString("name"));
                    if (!file.exists()) {
                        file.mkdir();
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * Lets the host report the Drive sign-in state; the try block swallows failures such as the
     * views not existing yet before onCreateView.
     */
    public void setDriveActive(boolean signed) {
        try {
            switcDrive.setChecked(signed);
            driveMsg.setText(driveController.getAccountEmail());
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * adAllowed is restored for every returning activity. The icon request always shows the
     * change_icon notice, whatever the result code. The two visibility codes store
     * "key_invisiable" as the text "true" or "false".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.adAllowed = true;
        if (requestCode == APP_ICON_CHANGE_REQUEST) {
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            alert.setCancelable(false);
            alert.setMessage(R.string.change_icon);
            alert.setPositiveButton(R.string.ok_i_got_it, null);
            alert.create().show();
        } else if (requestCode == APP_ICON_INViSABLE_REQUEST) {
            AppUtils.saveString(getActivity(), "key_invisiable", "true");
        } else if (requestCode == APP_ICON_VISIABLE_REQUEST) {
            AppUtils.saveString(getActivity(), "key_invisiable", "false");
        }
        // Re-reading the real admin state makes the switch follow what the user chose on the
        // system screen. If the switch becomes checked, the listener finds the admin active and
        // does nothing.
        if (requestCode == ACTIVATION_REQUEST) {
            unistallLock.setChecked(devicePolicyManager.isAdminActive(demoDeviceAdmin));
        }
        // data and its Uri are read only for RESULT_OK, the case in which the picker returns the
        // chosen tree.
        if (requestCode == SD_CARD_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                // Lists the picked tree and writes a sample file into it
                Uri treeUri = data.getData();
                DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), treeUri);

                // listFiles returns only the direct children of the chosen tree; each child's name
                // and size are read into a local string.
                for (DocumentFile file : pickedDir.listFiles()) {
                    String fileInfo = "Found file " + file.getName() + " with size " + file.length();
                }

                // createFile adds a plain-text document named "My Novel" to the tree, and the text
                // below is written into it.
                DocumentFile newFile = pickedDir.createFile("text/plain", "My Novel");
                // Taking persistable read and write grants keeps access to the chosen tree after
                // the app restarts.
                getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                OutputStream out = null;
                try {
                    out = getActivity().getContentResolver().openOutputStream(newFile.getUri());
                    out.write("A long time ago...".getBytes());
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Strips the "/Android/data/<package>/files" part from an app-specific path to get the storage
     * root; for example, /storage/X/Android/data/<package>/files becomes /storage/X. A null file
     * gives null.
     */
    private String getRootOfExternalStorage(File file) {
        if (file == null)
            return null;
        String path = file.getAbsolutePath();
        path = path.replaceAll("/Android/data/" + getActivity().getPackageName() + "/files", "");
        return path;
    }

    /**
     * Builds a Drive client for the account that the host's DriveController reports as signed in.
     */
    private DriveResourceClient getDriveResourceClient() {
        return Drive.getDriveResourceClient(getActivity(), driveController.getSignedInAccount());
    }

    @SuppressLint("MissingPermission")
    @TargetApi(23)
    public String startFingerTouch() {
        KeyguardManager mKeyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        FingerprintManager mFingerManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        if (mFingerManager != null) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return getString(R.string.perssion_not);
            }
            if (!mFingerManager.isHardwareDetected()) {
                return getString(R.string.finger_hardware_not_found);
            } else {
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    if (!mFingerManager.hasEnrolledFingerprints()) {
                        return getString(R.string.no_finger_registed);
                    } else {
                        if (!mKeyguardManager.isKeyguardSecure()) {
                            return getString(R.string.key_guard_error);
                        } else {
                            return "";
                        }
                    }
                }
            }
        }
        return getString(R.string.device_not_supported);
    }

    /**
     * Shows the matching activities in a RecyclerView inside a dialog shown with show() directly.
     * When there are none, the list is hidden and noData is shown, with LinkMovementMethod so that
     * links in its text respond to taps.
     */
    private void showAlertFaces(List<ResolveInfo> faces) {
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.faces_list, null, false);
        TextView noData = (TextView) view.findViewById(R.id.noData);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new FaceListAdapter(faces));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        builder.setView(view);
        if (faces.size() == 0) {
            noData.setMovementMethod(LinkMovementMethod.getInstance());
            noData.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        builder.create().show();
    }

    /**
     * Assigns the same three host callbacks as onAttach(Activity), taken from the context the
     * fragment is attached to.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dailogSafeInterface = (DialogHost) context;
        changer = (FragmentChanger) context;
        driveController = (DriveController) context;
    }

    /**
     * Lists the activities found for the CONFIG_FACES action, with their icons and labels. Tapping
     * a row starts that package's CONFIG_FACES activity in a new task with CLEAR_TOP, then
     * finishes the current activity.
     */
    private class FaceListAdapter extends RecyclerView.Adapter {
        private final List faces;
        PackageManager packageManager;
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the adapter position that bindItem stored on the row.
                int index = (int) v.getTag();
                ResolveInfo resolveInfo = (ResolveInfo) faces.get(index);
                Intent startSettings = new Intent("com.khinfosoft.CONFIG_FACES");
                // setPackage limits the action to the tapped app, so only that app's activities
                // can receive it.
                startSettings.setPackage(resolveInfo.activityInfo.packageName);
                startSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startSettings);
                getActivity().finish();
            }
        };

        public FaceListAdapter(List faces) {
            this.faces = faces;
            packageManager = getActivity().getPackageManager();
        }

        @Override
        public FaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FaceViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.face_holder, parent, false));
        }

        /**
         * Icons and labels come from each ResolveInfo through the shared PackageManager. The row
         * container, which is the label's parent, carries the position tag and the click listener.
         */
        public void bindItem(FaceViewHolder holder, int position) {
            holder.iconView.setImageDrawable(((ResolveInfo) faces.get(position)).loadIcon(packageManager));
            holder.labelView.setText(((ResolveInfo) faces.get(position)).loadLabel(packageManager));
            ((View) holder.labelView.getParent()).setTag(position);
            ((View) holder.labelView.getParent()).setOnClickListener(itemClickListener);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FaceViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return faces.size();
        }
    }

    /**
     * Holds the icon and name views of one face_holder row.
     */
    class FaceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView labelView;

        public FaceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            labelView = (TextView) itemView.findViewById(R.id.name);
        }
    }

}
