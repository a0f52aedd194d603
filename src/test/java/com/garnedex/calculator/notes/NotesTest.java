/*
 * Robolectric tests of the notes screen over two stores: AppDatabase holds real notes and
 * DataStoreHelper holds decoy notes, both read back through SyncStore.getNotes. openNotes stores
 * the real PIN, saves a second PIN under FAKE_PASSWORD, unlocks with the given one and opens notes
 * from the drawer, so the PIN decides which store the screen uses. Rows are reached through item,
 * which lays out the RecyclerView first. Editing goes through the NoteEditor fragment shown in the
 * vault, and typeAndSave and addNote come back to the list afterwards. HolderActivity hosts the
 * same editor alone and is tested for saving on back and on pause, along with store upgrade, list
 * layouts, selection mode and keeping the two stores apart.
 */
package com.garnedex.calculator.notes;

import static com.garnedex.calculator.VaultHelper.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.garnedex.calculator.AppStart;
import com.garnedex.calculator.CalculatorActivity;
import com.garnedex.calculator.HolderActivity;
import com.garnedex.calculator.VaultHelper;
import com.garnedex.myapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.data.SyncStore;
import app.util.AppUtils;
import note.Note;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Every store helper builds a new store on this context, so it reads whatever earlier steps in
     * the same test wrote.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the real store, the one the first PIN opens.
     */
    private static ArrayList<Note> real() {
        SyncStore store = new AppDatabase(app());
        return store.getNotes();
    }

    /**
     * Reads the decoy store, the one the FAKE_PASSWORD PIN opens.
     */
    private static ArrayList<Note> decoy() {
        SyncStore store = new DataStoreHelper(app());
        return store.getNotes();
    }

    /**
     * The date is fixed so the list test can compare the row's date label exactly.
     */
    private static Note note(String title, String message) {
        Note note = new Note();
        note.setTitle(title);
        note.setMessage(message);
        note.setDate("01 Jan 2024");
        return note;
    }

    /** The vault of this PIN (1234 real, 5678 decoy), on the notes screen chosen from the drawer. */
    private static NoteFragment openNotes(String pin) throws Exception {
        // Both PINs are set on every call, so one test can open the decoy vault and then the real
        // one with the same settings.
        AppStart.setUp("1234");
        AppUtils.saveString(app(), "FAKE_PASSWORD", "5678");
        return (NoteFragment) VaultHelper.drawer(new AppStart().unlock(pin), R.id.notes);
    }

    private static RecyclerView list(Fragment notes) {
        return notes.getView().findViewById(R.id.notesrec);
    }

    private static View item(Fragment notes, int position) {
        RecyclerView list = list(notes);
        // A RecyclerView creates and binds holders only during layout. Measuring at exactly 480 ×
        // 800 and laying out first makes findViewHolderForAdapterPosition return a row rather than
        // null.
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
        // The cast fails unless the add or tap that came before really put the editor on screen.
        NoteEditor editor = (NoteEditor) shown(vault);
        ((EditText) editor.getView().findViewById(R.id.note_title)).setText(title);
        ((EditText) editor.getView().findViewById(R.id.note_text)).setText(text);
        editor.getView().findViewById(R.id.note_save).performClick();
        // Idling lets the transaction back to the list run before shown is read again.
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
    public void upgradeKeepsTheNotesFontAndBackground() throws Exception {
        // olderStore is given 28 and a raw insert of a note row with a font and a background; the
        // current AppDatabase must read both columns back unchanged.
        VaultHelper.olderStore(new AppDatabase(app()), 28, "insert into notes (msg, font, background) values ('memo', 'serif', '#FFF9C4')");
        Note note = real().get(0);
        assertEquals("serif #FFF9C4", note.getFont() + " " + note.getBackground());
    }

    @Test
    public void listShowsStoredNotesInTwoColumnsAndMenuSwitchesToList() throws Exception {
        new AppDatabase(app()).addNote(note("A", "first"));
        // Ten characters of "second----" plus fifty digits make sixty, and the row is expected to
        // show only the first 50.
        String sixty = "second----01234567890123456789012345678901234567890123456789";
        new AppDatabase(app()).addNote(note("B", sixty));
        NoteFragment notes = openNotes("1234");
        assertEquals(2, list(notes).getAdapter().getItemCount());
        assertEquals("first", text(item(notes, 0), R.id.msg));
        assertEquals("01 Jan 2024", text(item(notes, 0), R.id.date));
        assertEquals(sixty.substring(0, 50), text(item(notes, 1), R.id.msg));
        // The list starts as a two-column staggered grid, and the change_mode menu item toggles
        // between a linear list and the grid.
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
        // An empty store shows the nodata view; it hides once a note is listed.
        assertEquals(View.VISIBLE, notes.getView().findViewById(R.id.nodata).getVisibility());
        Activity vault = notes.getActivity();
        notes.getView().findViewById(R.id.new_folder_photo).performClick();
        ShadowLooper.idleMainLooper();
        notes = typeAndSave(vault, "Shopping", "milk");
        ArrayList<Note> stored = real();
        assertEquals(1, stored.size());
        assertEquals("Shopping", stored.get(0).getTitle());
        assertEquals("milk", text(item(notes, 0), R.id.msg));
        assertEquals(View.GONE, notes.getView().findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void tappingNoteEditsTheSameRow() throws Exception {
        new AppDatabase(app()).addNote(note("A", "old"));
        NoteFragment notes = openNotes("1234");
        // Tapping a row opens the editor filled from that note; saving new text keeps one stored
        // row, so the edit updated it in place.
        item(notes, 0).performClick();
        ShadowLooper.idleMainLooper();
        NoteEditor editor = (NoteEditor) shown(notes.getActivity());
        assertEquals("A", ((EditText) editor.getView().findViewById(R.id.note_title)).getText().toString());
        notes = typeAndSave(notes.getActivity(), "A", "new");
        ArrayList<Note> stored = real();
        assertEquals(1, stored.size());
        assertEquals("new", stored.get(0).getMessage());
        assertEquals("new", text(item(notes, 0), R.id.msg));
    }

    @Test
    public void longPressSelectsAndDeleteRemovesFromTheDecoyStoreOnly() throws Exception {
        new AppDatabase(app()).addNote(note("real", "real"));
        new DataStoreHelper(app()).addNote(note("one", "one"));
        new DataStoreHelper(app()).addNote(note("two", "two"));
        // The decoy PIN lists only the two decoy notes, not the real one.
        NoteFragment notes = openNotes("5678");
        assertEquals(2, list(notes).getAdapter().getItemCount());
        // A long press starts selection with that note, and note_select_all then adds the rest,
        // giving two.
        item(notes, 0).performLongClick();
        assertEquals(1, notes.seletedNote.size());
        notes.actionMode.getMenu().performIdentifierAction(R.id.note_select_all, 0);
        assertEquals(2, notes.seletedNote.size());
        notes.actionMode.getMenu().performIdentifierAction(R.id.note_delete, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the delete dialog empties the decoy store only. The real note stays, and the
        // list falls back to nodata.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, decoy().size());
        assertEquals(1, real().size());
        assertEquals(0, list(notes).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, notes.getView().findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void decoyNotesAndRealNotesStayApart() throws Exception {
        NoteFragment decoy = openNotes("5678");
        // A note saved in the decoy vault must not reach the real store, and the real vault must
        // not list it.
        addNote(decoy, "decoy", "fake");
        assertEquals(0, real().size());
        NoteFragment real = openNotes("1234");
        assertEquals(0, list(real).getAdapter().getItemCount());
        addNote(real, "real", "true");
        ArrayList<Note> fake = decoy();
        assertEquals(1, fake.size());
        assertEquals("decoy", fake.get(0).getTitle());
        assertEquals("real", real().get(0).getTitle());
    }

    @Test
    public void holderActivityShowsTheNoteAndSavesItOnBack() throws Exception {
        new AppDatabase(app()).addNote(note("Old host", "before"));
        Note stored = real().get(0);
        // The stored note goes in as the "obj" extra. The activity is expected to show it in cont
        // and, after back and teardown, to have written the edited text onto the same row.
        ActivityController<HolderActivity> host = Robolectric.buildActivity(HolderActivity.class,
                new Intent(app(), HolderActivity.class).putExtra("obj", stored)).setup();
        View editor = host.get().findViewById(R.id.cont);
        assertEquals("Old host", ((EditText) editor.findViewById(R.id.note_title)).getText().toString());
        ((EditText) editor.findViewById(R.id.note_text)).setText("after");
        host.get().onBackPressed();
        host.pause().stop().destroy();
        ArrayList<Note> notes = real();
        assertEquals(1, notes.size());
        assertEquals("after", notes.get(0).getMessage());
    }

    @Test
    public void holderActivityLeftWithoutBackReturnsToTheCalculator() {
        // With shouldRelaunch set, pausing without back is expected to start CalculatorActivity
        // and finish the host.
        HolderActivity.shouldRelaunch = true;
        ActivityController<HolderActivity> host = Robolectric.buildActivity(HolderActivity.class).setup();
        host.pause();
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(host.get().isFinishing());
    }

    @Test
    public void holderActivityLeftWithoutBackKeepsTheEdits() {
        HolderActivity.shouldRelaunch = true;
        new AppDatabase(app()).addNote(note("Old host", "before"));
        ActivityController<HolderActivity> host = Robolectric.buildActivity(HolderActivity.class,
                new Intent(app(), HolderActivity.class).putExtra("obj", real().get(0))).setup();
        ((EditText) host.get().findViewById(R.id.note_text)).setText("after home");
        // Pausing without back must still save the typed text before the host finishes.
        host.pause();
        assertTrue(host.get().isFinishing());
        assertEquals("after home", real().get(0).getMessage());
    }

    @Test
    public void editorSkipsEmptyNotesAndUpdatesTheRowItInserted() throws Exception {
        NoteFragment notes = openNotes("1234");
        Activity vault = notes.getActivity();
        notes.getView().findViewById(R.id.new_folder_photo).performClick();
        ShadowLooper.idleMainLooper();
        // Back on an editor with nothing typed returns to the list and stores nothing.
        vault.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(vault) instanceof NoteFragment);
        assertEquals(0, real().size());

        ((NoteFragment) shown(vault)).getView().findViewById(R.id.new_folder_photo).performClick();
        ShadowLooper.idleMainLooper();
        NoteEditor editor = (NoteEditor) shown(vault);
        ((EditText) editor.getView().findViewById(R.id.note_text)).setText("draft");
        // The explicit save inserts "draft". The later back then saves "final" onto that same row,
        // so the store still holds one note.
        editor.save();
        ((EditText) editor.getView().findViewById(R.id.note_text)).setText("final");
        vault.onBackPressed();
        ShadowLooper.idleMainLooper();
        ArrayList<Note> stored = real();
        assertEquals(1, stored.size());
        assertEquals("final", stored.get(0).getMessage());
    }

    @Test
    public void selectionTogglesSelectAllSwitchesAndCancelKeepsNotes() throws Exception {
        new AppDatabase(app()).addNote(note("A", "a"));
        new AppDatabase(app()).addNote(note("B", "b"));
        NoteFragment notes = openNotes("1234");
        // Once a long press starts selection, the selected marker shows on the other row too, and
        // taps toggle rows instead of opening them.
        item(notes, 0).performLongClick();
        assertEquals(View.VISIBLE, item(notes, 1).findViewById(R.id.selected).getVisibility());
        item(notes, 1).performClick();
        assertEquals(2, notes.seletedNote.size());
        // The select-all item reads "Remove All" when every note is selected and "Select All"
        // otherwise. Pressing it twice from one selected note first selects both, then clears
        // both.
        assertEquals("Remove All", notes.actionMode.getMenu().findItem(R.id.note_select_all).getTitle().toString());
        item(notes, 1).performClick();
        assertEquals(1, notes.seletedNote.size());
        assertEquals("Select All", notes.actionMode.getMenu().findItem(R.id.note_select_all).getTitle().toString());
        notes.actionMode.getMenu().performIdentifierAction(R.id.note_select_all, 0);
        notes.actionMode.getMenu().performIdentifierAction(R.id.note_select_all, 0);
        assertEquals(0, notes.seletedNote.size());

        item(notes, 0).performClick();
        notes.actionMode.getMenu().performIdentifierAction(R.id.note_delete, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, real().size());
        // Finishing the action mode clears the selection and hides the markers, so the next tap
        // opens the editor again.
        notes.actionMode.finish();
        assertEquals(0, notes.seletedNote.size());
        assertEquals(View.GONE, item(notes, 0).findViewById(R.id.selected).getVisibility());
        item(notes, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(notes.getActivity()) instanceof NoteEditor);
    }
}
