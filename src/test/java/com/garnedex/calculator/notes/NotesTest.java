package com.garnedex.calculator.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garnedex.calculator.AppStart;
import com.garnedex.myapplication.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.util.AppUtils;
import note.Note;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Note note(String title, String message) {
        Note note = new Note();
        note.setTitle(title);
        note.setMessage(message);
        note.setDate("01 Jan 2024");
        return note;
    }

    /** The vault of this PIN (1234 real, 5678 decoy), on the notes screen chosen from the drawer. */
    private static NoteFragment openNotes(String pin) throws Exception {
        AppStart.setUp("1234");
        AppUtils.saveString(app(), "FAKE_PASSWORD", "5678");
        Activity vault = new AppStart().unlock(pin);
        NavigationView nav = vault.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.notes, 0);
        ShadowLooper.idleMainLooper();
        return (NoteFragment) shown(vault);
    }

    private static Fragment shown(Activity vault) {
        return ((FragmentActivity) vault).getSupportFragmentManager().findFragmentById(R.id.activity_main);
    }

    private static RecyclerView list(Fragment notes) {
        return notes.getView().findViewById(R.id.notesrec);
    }

    private static View item(Fragment notes, int position) {
        RecyclerView list = list(notes);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Types into the editor now shown and presses its save button; back on the list after. */
    private static NoteFragment typeAndSave(Activity vault, String title, String text) {
        NoteEditor editor = (NoteEditor) shown(vault);
        ((EditText) editor.getView().findViewById(R.id.note_title)).setText(title);
        ((EditText) editor.getView().findViewById(R.id.note_text)).setText(text);
        editor.getView().findViewById(R.id.note_save).performClick();
        ShadowLooper.idleMainLooper();
        return (NoteFragment) shown(vault);
    }

    private static void addNote(NoteFragment notes, String title, String text) {
        Activity vault = notes.getActivity();
        notes.getView().findViewById(R.id.new_folder_photo).performClick();
        ShadowLooper.idleMainLooper();
        typeAndSave(vault, title, text);
    }

    @Test
    public void listShowsStoredNotesInTwoColumnsAndMenuSwitchesToList() throws Exception {
        new AppDatabase(app()).removeFile(note("A", "first"));
        new AppDatabase(app()).removeFile(note("B", "second"));
        NoteFragment notes = openNotes("1234");
        assertEquals(2, list(notes).getAdapter().getItemCount());
        assertEquals("first", text(item(notes, 0), R.id.msg));
        assertEquals("second", text(item(notes, 1), R.id.msg));
        assertEquals(2, ((StaggeredGridLayoutManager) list(notes).getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, notes.getView().findViewById(R.id.nodata).getVisibility());

        shadowOf(notes.getActivity()).clickMenuItem(R.id.change_mode);
        assertTrue(list(notes).getLayoutManager() instanceof LinearLayoutManager);
        shadowOf(notes.getActivity()).clickMenuItem(R.id.change_mode);
        assertTrue(list(notes).getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void addButtonOpensEditorAndSavedNoteIsStoredAndListed() throws Exception {
        NoteFragment notes = openNotes("1234");
        assertEquals(View.VISIBLE, notes.getView().findViewById(R.id.nodata).getVisibility());
        addNote(notes, "Shopping", "milk");
        notes = (NoteFragment) shown(notes.getActivity());
        ArrayList<Note> stored = new AppDatabase(app()).getFiles();
        assertEquals(1, stored.size());
        assertEquals("Shopping", stored.get(0).getTitle());
        assertEquals("milk", text(item(notes, 0), R.id.msg));
        assertEquals(View.GONE, notes.getView().findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void tappingNoteEditsTheSameRow() throws Exception {
        new AppDatabase(app()).removeFile(note("A", "old"));
        NoteFragment notes = openNotes("1234");
        item(notes, 0).performClick();
        ShadowLooper.idleMainLooper();
        NoteEditor editor = (NoteEditor) shown(notes.getActivity());
        assertEquals("A", ((EditText) editor.getView().findViewById(R.id.note_title)).getText().toString());
        notes = typeAndSave(notes.getActivity(), "A", "new");
        ArrayList<Note> stored = new AppDatabase(app()).getFiles();
        assertEquals(1, stored.size());
        assertEquals("new", stored.get(0).getMessage());
        assertEquals("new", text(item(notes, 0), R.id.msg));
    }

    @Test
    public void longPressSelectsAndDeleteRemovesFromTheDecoyStoreOnly() throws Exception {
        new AppDatabase(app()).removeFile(note("real", "real"));
        new DataStoreHelper(app()).removeFile(note("one", "one"));
        new DataStoreHelper(app()).removeFile(note("two", "two"));
        NoteFragment notes = openNotes("5678");
        assertEquals(2, list(notes).getAdapter().getItemCount());
        item(notes, 0).performLongClick();
        assertEquals(1, notes.seletedNote.size());
        notes.actionMode.getMenu().performIdentifierAction(R.id.note_select_all, 0);
        assertEquals(2, notes.seletedNote.size());
        notes.actionMode.getMenu().performIdentifierAction(R.id.note_delete, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, new DataStoreHelper(app()).getFiles().size());
        assertEquals(1, new AppDatabase(app()).getFiles().size());
        assertEquals(0, list(notes).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, notes.getView().findViewById(R.id.nodata).getVisibility());
    }
}
