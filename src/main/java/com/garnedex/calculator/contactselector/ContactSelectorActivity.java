/*
 * Hosts the ContactSelector fragment under a toolbar with a search field and gates it behind the
 * contacts read permission. onCreate places the fragment only when the permission is already held;
 * otherwise checkContactPermission requests it, and onRequestPermissionsResult places the fragment
 * on grant or swaps the container for a not-granted view on denial. Each change of search text is
 * forwarded to the fragment's submitSearchQuery. Back and the toolbar's up arrow both set
 * RESULT_CANCELED, while RESULT_OK is set by the fragment.
 */
package com.garnedex.calculator.contactselector;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garnedex.myapplication.R;

import app.ui.styles.BaseActivity;

public class ContactSelectorActivity extends BaseActivity  implements SearchView.OnQueryTextListener {

    private static final String reading_contact = "android.permission.READ_CONTACTS";
    /**
     * Request code matched in onRequestPermissionsResult to recognize this permission's answer.
     */
    private static final int reading_contact_code = 1231;

    private SearchView searchView;
    private ContactSelector contactSelector;

    public ContactSelectorActivity() {
        // The fragment is created once with the activity, so search and both fragment transactions
        // act on the same object.
        contactSelector = new ContactSelector();
    }

    /**
     * Returns true when the permission is held or the system is older than API 23; otherwise
     * starts a request, after a rationale dialog when the system asks for one, and returns false
     * so the caller waits for onRequestPermissionsResult. The context must be an Activity because
     * of the casts.
     */
    public boolean checkContactPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, reading_contact) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, reading_contact)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle(R.string.permission_required);
                    alertBuilder.setMessage(getString(R.string.read_contact_permission));
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{reading_contact}, reading_contact_code);

                        }
                    });
                    AlertDialog alert = alertBuilder.create();
                    alert.show();
                } else {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{reading_contact}, reading_contact_code);
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_hider_selector);


       Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.select_contact));
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        getSupportActionBar().setHomeAsUpIndicator(com.google.android.material.R.drawable.abc_ic_ab_back_material);

        if(checkContactPermission(this)) {
            // When this is skipped, the fragment is placed later from onRequestPermissionsResult
            // instead.
            getSupportFragmentManager().beginTransaction().replace(R.id.contaner, contactSelector).commitAllowingStateLoss();

        }
    }

      @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        // Associate searchable configuration with the SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search_contact);
        searchView = (SearchView) searchItem.getActionView();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        // Routes text changes to this activity, which forwards them to the fragment.
        searchView.setOnQueryTextListener(this);
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Filters on every keystroke, so the list narrows while the user types.
                    contactSelector.submitSearchQuery(newText);
                }
            });
        } catch (Exception e) {

        }


        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case reading_contact_code: {
                // On grant the same fragment instance is placed that onCreate would have used.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.contaner, contactSelector).commitAllowingStateLoss();
                } else {
                    Toast.makeText(this, R.string.permission_denied_contac, Toast.LENGTH_SHORT).show();
                    // On denial the list container is hidden and the not-granted view shown;
                    // nothing asks again until the activity is recreated.
                    findViewById(R.id.not_granted).setVisibility(View.VISIBLE);
                    findViewById(R.id.contaner).setVisibility(View.GONE);
                }
            }
        }
    }

}
