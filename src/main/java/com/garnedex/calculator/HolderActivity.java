/*
 * Hosts a note editor fragment and sends the user back to the calculator whenever the screen
 * pauses. onCreate builds the editor from a Note passed as the "obj" extra, or an empty editor
 * when none is given. onPause saves the note only while the activity is finishing and, unless Back
 * has cleared the static shouldRelaunch flag, restarts the calculator in a fresh task.
 */
package com.garnedex.calculator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import com.garnedex.calculator.notes.NoteEditor;
import note.Note;
import com.garnedex.myapplication.R;

public class HolderActivity extends AppCompatActivity {
    /**
     * Being static, the flag outlives this instance. Back sets it to false and nothing here sets
     * it back to true.
     */
    public static boolean shouldRelaunch = true;
    NoteEditor noteEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.holder_activity);
        Note data = null;

        if (getIntent().getExtras() != null) {
            data = (Note) getIntent().getExtras().getSerializable("obj");
        }

        if (data != null)
            noteEditor = (NoteEditor) NoteEditor.getInstance(data);
        else
            noteEditor = new NoteEditor();
        getSupportFragmentManager().beginTransaction().replace(R.id.cont, noteEditor).commit();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves only while finishing, so a pause that keeps the activity alive does not save. Back
        // calls finish, so leaving by Back saves and, with shouldRelaunch now false, skips the
        // relaunch.
        if (noteEditor instanceof NoteEditor) {
            if (isFinishing())
                noteEditor.save();
        }


        if (shouldRelaunch)
            returnToCalculator();
    }

    public void returnToCalculator() {
        MainActivity.returningFromNote = true;
        // finishAndRemoveTask needs API 21, so older versions use plain finish. Only API 23 and
        // above open CalculatorActivity. NEW_TASK together with CLEAR_TASK starts the calculator
        // in a cleared task.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(this, CalculatorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finishAndRemoveTask();
            } else {
                Intent intent = new Intent(this, CalculatorClassBackWord.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finishAndRemoveTask();
            }
        } else {
            Intent intent = new Intent(this, CalculatorClassBackWord.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        shouldRelaunch = false;
        finish();
    }
}
