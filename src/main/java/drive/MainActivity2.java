/*
 * Has no screen of its own: onCreate starts the app's launcher activity in a new task, clearing
 * activities above it, and then finishes.
 */
package drive;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Opened from the Drive sync notification: it brings up the app through its launcher entry, so
 * the vault is reached only through the calculator lock, and closes itself.
 */
public class MainActivity2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // getLaunchIntentForPackage can return null; in that case nothing is started and the
        // activity just closes.
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        }
        finish();
    }
}
