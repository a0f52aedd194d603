package com.garnedex.calculator.notes;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garnedex.myapplication.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.data.SyncStore;
import note.Note;

/**
 * The note editor: a title and a text. Leaving the editor (or save()) stores the note in the store
 * NoteFragment reads: a new note is inserted (SyncStore.addNote), a stored one updated
 * (SyncStore.updateNote). A note with neither title nor text is not stored.
 */
public class NoteEditor extends Fragment {

    private static final String ARG_NOTE = "note";

    private Note note;
    private EditText titleView;
    private EditText messageView;
    /** What was last loaded or stored, so an unchanged note is not written again. */
    private String storedState;

    public NoteEditor() {
    }

    public static NoteEditor getInstance(Note note) {
        NoteEditor editor = new NoteEditor();
        Bundle args = new Bundle();
        args.putSerializable(ARG_NOTE, note);
        editor.setArguments(args);
        return editor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable(ARG_NOTE) instanceof Note) {
            note = (Note) getArguments().getSerializable(ARG_NOTE);
        }
        if (note == null) {
            note = new Note();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.note_editor_layout, container, false);
        titleView = root.findViewById(R.id.note_title);
        messageView = root.findViewById(R.id.note_text);
        titleView.setText(note.getTitle() == null ? "" : note.getTitle());
        messageView.setText(toPlainText(note.getMessage()));
        storedState = currentState();

        root.findViewById(R.id.note_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leave();
            }
        });
        root.findViewById(R.id.note_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                leave();
            }
        });
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        save();
    }

    /** Stores the note as typed; does nothing for an empty or unchanged note. */
    public void save() {
        if (titleView == null || messageView == null) {
            return;
        }
        String title = titleView.getText().toString().trim();
        String text = messageView.getText().toString();
        if (title.isEmpty() && text.trim().isEmpty()) {
            return;
        }
        String state = currentState();
        if (state.equals(storedState)) {
            return;
        }
        note.setTitle(title);
        note.setMessage(toHtml(text));
        note.setDate(new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(new Date()));
        SyncStore store = openStore();
        if (store == null) {
            return;
        }
        if (note.getId() > 0) {
            store.updateNote(note);
        } else {
            store.addNote(note);
            int newest = 0;
            for (Note stored : store.getNotes()) {
                if (stored.getId() > newest) {
                    newest = stored.getId();
                }
            }
            note.setId(newest);
        }
        storedState = state;
    }

    private SyncStore openStore() {
        if (getActivity() == null) {
            return null;
        }
        if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("fromFake", false)) {
            return new DataStoreHelper(getActivity());
        }
        return new AppDatabase(getActivity());
    }

    private void leave() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private String currentState() {
        return titleView.getText().toString().trim() + "\u0000" + messageView.getText().toString();
    }

    private static String toHtml(String text) {
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }

    private static String toPlainText(String message) {
        if (message == null) {
            return "";
        }
        String text = Html.fromHtml(message).toString();
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        return text.substring(0, end);
    }
}
