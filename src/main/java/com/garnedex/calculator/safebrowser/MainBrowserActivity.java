/*
 * Shows the PrivateBrowser fragment in browserContainer and makes sure a support action bar exists
 * for it. The layout's toolbar is used only when the theme provides none; otherwise the toolbar is
 * hidden.
 */
package com.garnedex.calculator.safebrowser;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garnedex.calculator.fragments.PrivateBrowser;
import com.garnedex.myapplication.R;

/**
 * The vault's private browser: a screen with an action bar that shows the PrivateBrowser
 * fragment.
 */
public class MainBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_browser);
        Toolbar toolbar = findViewById(R.id.browserToolbar);
        // The fragment sets its title on the support action bar, so one must exist: the toolbar
        // serves as it unless the theme already gives the window an action bar.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // On recreation the fragment manager restores the browser it already holds. Another
        // replace would discard that browser and its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.browserContainer, new PrivateBrowser())
                    .commit();
        }
    }
}
