/*
 * Lists stored notes in a RecyclerView and lets the user open, create, multi-select and delete
 * them. getAllNotes fills the shared notes list from one of two SyncStore implementations, chosen
 * by the host intent's "fromFake" extra, and then refreshes the adapter. Item and new-note clicks
 * go through one listener that opens a NoteEditor through the host's FragmentChanger. A long press
 * starts an action mode with this fragment as its callback. While that mode runs, menuActive makes
 * clicks toggle entries in seletedNote instead of opening them.
 */
package com.garnedex.calculator.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.garnedex.calculator.MainActivity;
import com.garnedex.myapplication.R;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.data.SyncStore;
import app.callbacks.FragmentChanger;
import note.Note;

public class NoteFragment extends Fragment implements ActionMode.Callback {
    /**
     * onActivityResult reloads the list only when the returned request code equals this value.
     */
    private static final int NOTE_EDIT_ACTION=1321;
    /**
     * Backing list for NoteAdapter; the position tags set on item views index into it, so it must
     * match what the adapter last bound.
     */
    ArrayList<Note> notes = new ArrayList<>();
    RecyclerView notesrec;
    TextView nodata;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement FragmentChanger, or this cast throws ClassCastException.
        changer = (FragmentChanger) context ;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Same cast as the Context overload, so changer is set whichever overload the framework
        // calls.
        changer = (FragmentChanger) activity ;
    }

    FragmentChanger changer ;
    FloatingActionMenu menu_notes;
    @androidx.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note_list_layout,null,false);
        FloatingActionButton new_folder = view.findViewById(R.id.new_folder_photo);
        // The new-note button has no tag, so the shared listener takes its branch that opens an
        // empty NoteEditor.
        new_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoteClickListner.onClick(v);
                menu_notes.close(true);
            }
        });
        menu_notes=view.findViewById(R.id.menu_notes);
        nodata=view.findViewById(R.id.nodata);
        // A touch on the empty-state view while the floating menu is open only closes the menu and
        // is consumed.
        nodata.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(menu_notes.isOpened()){
                    menu_notes.close(true);
                    return true;
                }
                return false;
            }
        });
        notesrec = view.findViewById(R.id.notesrec);
        // Intercepting while the floating menu is open stops that touch from reaching an item, so
        // closing the menu does not also open a note.
        notesrec.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if(menu_notes.isOpened()){
                    menu_notes.close(true);
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        notesrec.setHasFixedSize(true );
        // Two-column staggered grid by default; the change_mode option swaps between this and a
        // single-column list.
        notesrec.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        notesrec.setAdapter(new NoteAdapter());
        // Must run after setAdapter, because getAllNotes calls getAdapter().notifyDataSetChanged()
        // and would hit a null adapter otherwise.
        getAllNotes();
        setHasOptionsMenu(true);
        registerForContextMenu(notesrec);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.private_notes));
    }
    /**
     * Rebuilds notes from the selected store, shows the empty-state view only when no notes came
     * back, and asks the adapter to rebind.
     */
    private void getAllNotes() {
        SyncStore syncStore;
        // The "fromFake" launch reads notes from a separate store
        if(getActivity()!=null && getActivity().getIntent()!=null && getActivity().getIntent().getBooleanExtra("fromFake",false)){
            syncStore = new DataStoreHelper(getActivity());
        }else{
            syncStore = new AppDatabase(getActivity());
        }
        // Clearing first makes a reload replace the list rather than append duplicates.
        notes.clear();
        notes.addAll(syncStore.getNotes());
        if(notes.size()>0){
            nodata.setVisibility(View.GONE);
        }else{
            nodata.setVisibility(View.VISIBLE);
        }
        notesrec.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This flag is set for every result, whatever the request code.
        MainActivity.adAllowed=true;
        if (requestCode == NOTE_EDIT_ACTION) {
            getAllNotes();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.note_menu,menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(item.getItemId() == R.id.change_mode){
            // Picks the other layout manager from the current one's type, then notifies the
            // adapter so items rebind under the new layout.
            if(notesrec.getLayoutManager() instanceof StaggeredGridLayoutManager){
                notesrec.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
                notesrec.getAdapter().notifyDataSetChanged();
            }else{
                notesrec.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
                notesrec.getAdapter().notifyDataSetChanged();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Outside selection mode, a tagged view opens the note at that position and hides the action
     * bar, and an untagged view opens a new editor. In selection mode it toggles that note in
     * seletedNote using ArrayList equality.
     */
    private View.OnClickListener onNoteClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!menuActive) {
                if (v.getTag() != null) {
                    ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
                    changer.changeFragment(NoteEditor.getInstance(notes.get((Integer) v.getTag())));
                } else {
                    changer.changeFragment(new NoteEditor());
                }
            }else{
                if(!seletedNote.contains(notes.get((Integer) v.getTag()))){
                    seletedNote.add(notes.get((Integer) v.getTag()));
                }else{
                    seletedNote.remove(notes.get((Integer) v.getTag()));
                }
                // Invalidating re-runs onPrepareActionMode so the Select All / Remove All title
                // follows the new selection size.
                actionMode.invalidate();
                notesrec.getAdapter().notifyDataSetChanged();
            }
            notesrec.getAdapter().notifyDataSetChanged();
        }
    };
    class NoteAdapter extends RecyclerView.Adapter{

        public NoteAdapter() {
            super();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating against the parent without attaching gives the item layout params from the
            // RecyclerView.
            return new NoteViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.notes_view_holder_layout,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NoteViewHolder noteViewHolder = (NoteViewHolder) holder;
            // The position is stored as the tag so the shared click and long-click listeners can
            // look up the note without holding a reference.
            noteViewHolder.parent.setTag(position);
            noteViewHolder.parent.setOnClickListener(onNoteClickListner);
            noteViewHolder.parent.setOnLongClickListener(longClickListner);
            noteViewHolder.date.setText(Html.fromHtml(notes.get(position).getDate()));
            // Only the first 50 characters are parsed as HTML; for example, a 120-character
            // message shows characters 0 to 49, and a 30-character one shows in full.
            noteViewHolder.message.setText(Html.fromHtml(notes.get(position).getMessage().substring(0,notes.get(position).getMessage().length()<50?notes.get(position).getMessage().length():50)));
            // The checkbox appears only in selection mode, and its state mirrors whether
            // seletedNote holds this note.
            if(menuActive){
                noteViewHolder.selected.setVisibility(View.VISIBLE);
                if(seletedNote.contains(notes.get(position))){
                    noteViewHolder.selected.setChecked(true);
                }else{
                    noteViewHolder.selected.setChecked(false);
                }
            }else{
                noteViewHolder.selected.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return notes.size();
        }
    }
    class NoteViewHolder extends RecyclerView.ViewHolder{

        TextView title ;
        TextView message;
        TextView date ;
        CheckBox selected;
        RelativeLayout parent;
        public NoteViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.msg);
            selected = itemView.findViewById(com.google.android.material.R.id.selected);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(com.google.android.material.R.id.title);
            parent = itemView.findViewById(com.google.android.material.R.id.parent);
        }
    }
    /**
     * Set by the long-click listener and used by the click listener to refresh the action mode's
     * menu.
     */
    ActionMode actionMode;
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Hiding the floating menu and setting menuActive switches item clicks from opening notes
        // to toggling selection.
        menu_notes.setVisibility(View.GONE);
        mode.getMenuInflater().inflate(R.menu.note_context_menu,menu);
        menuActive=true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Both items are forced into the bar. The select-all item reads "Remove All" only when the
        // selection count equals the note count, so 3 notes with 3 selected gives "Remove All" and
        // 3 with 2 gives "Select All".
        menu.findItem(R.id.note_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.note_select_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem item =menu.findItem(R.id.note_select_all);
        if(notes.size()==seletedNote.size()){
            item.setTitle("Remove All");
            item.setIcon(R.drawable.ic_select_all_red_round_button);
        }else{
            item.setTitle("Select All");
            item.setIcon(R.drawable.ic_select_all_black_round_button);
        }
        return true;
    }
    /**
     * Notes picked during the action mode; onDestroyActionMode empties it.
     */
    ArrayList<Note> seletedNote = new ArrayList<>();
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()){
            case R.id.note_delete:
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.move_confirm_dialog,null,false);
                TextView title = view.findViewById(R.id.title_dialog);
                title.setText(R.string.note_delete);
                TextView msg = view.findViewById(R.id.folder_name);
                // The confirmation text is formatted with the number of selected notes.
                msg.setText( String.format(getString(R.string.notes_delete_conform),seletedNote.size()));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(view);
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the same "fromFake" rule as getAllNotes, so deletions go to the
                        // store the list was read from.
                        SyncStore helper = getActivity().getIntent().getBooleanExtra("fromFake",false) ? new DataStoreHelper(getActivity()) : new AppDatabase(getActivity());
                        for (Note note:seletedNote){
                            helper.deleteNote(note);
                        }
                        getAllNotes();
                        notesrec.getAdapter().notifyDataSetChanged();
                        // Finishing the mode triggers onDestroyActionMode, which clears the
                        // selection and restores the floating menu.
                        mode.finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.note_select_all:
                // The branch follows the title that onPrepareActionMode last set from the counts,
                // and invalidate re-applies that rule after the change.
                if(item.getTitle().equals("Select All")){
                    seletedNote.clear();
                    seletedNote.addAll(notes);
                    item.setTitle("Remove All");
                    mode.invalidate();
                }else{
                    seletedNote.clear();
                    item.setTitle("Select All");
                    mode.invalidate();
                }
                notesrec.getAdapter().notifyDataSetChanged();
                break;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Ends selection mode: the selection is emptied, the floating menu comes back, and later
        // clicks open notes again.
        seletedNote.clear();
        menu_notes.setVisibility(View.VISIBLE);
        notesrec.getAdapter().notifyDataSetChanged();
        menuActive=false;
    }
    boolean menuActive=false;
    /**
     * Only starts selection when none is active. It preselects the pressed note before starting
     * the action mode; in selection mode it returns false, leaving the press unconsumed.
     */
    private View.OnLongClickListener longClickListner = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if(!menuActive) {
                seletedNote.add(notes.get((Integer) v.getTag()));
                notesrec.getAdapter().notifyDataSetChanged();
                actionMode = getActivity().startActionMode(NoteFragment.this);
                return true;
            }
            return false;
        }
    };
}
