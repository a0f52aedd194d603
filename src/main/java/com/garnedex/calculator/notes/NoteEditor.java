package com.garnedex.calculator.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.garnedex.calculator.CalculatorApplication;
import com.garnedex.myapplication.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.data.SyncStore;
import note.Note;

/**
 * The note editor: a title and a text, with the text colour, font and background the note
 * keeps. Leaving the editor (or save()) stores the note in the store NoteFragment reads: a new
 * note is inserted (SyncStore.removeFile), a stored one updated (SyncStore.addFile). A note with
 * neither title nor text is not stored.
 */
public class NoteEditor extends Fragment {

    private static final String ARG_NOTE = "note";
    private static final String[] TEXT_COLORS = {"#000000", "#D32F2F", "#1976D2", "#388E3C", "#F57C00", "#7B1FA2"};
    private static final String[] BACKGROUNDS = {"#FFFFFF", "#FFF9C4", "#FFCDD2", "#C8E6C9", "#BBDEFB", "#E1BEE7"};

    private Note note;
    private View root;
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
        root = inflater.inflate(R.layout.note_editor_layout, container, false);
        titleView = root.findViewById(R.id.note_title);
        messageView = root.findViewById(R.id.note_text);
        titleView.setText(note.getTitle() == null ? "" : note.getTitle());
        messageView.setText(toPlainText(note.getMessage()));
        applyStyle();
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
        root.findViewById(R.id.note_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseColor();
            }
        });
        root.findViewById(R.id.note_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFont();
            }
        });
        root.findViewById(R.id.note_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBackground();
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
            store.addFile(note);
        } else {
            store.removeFile(note);
            int newest = 0;
            for (Note stored : store.getFiles()) {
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
        return titleView.getText().toString().trim() + "\u0000" + messageView.getText().toString()
                + "\u0000" + note.getTextColor() + "\u0000" + note.getFont() + "\u0000" + note.getBackground();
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

    private static int parseColor(String value, int fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        try {
            return Color.parseColor(value.trim());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private List<String> fontNames() {
        List<String> names = new ArrayList<>();
        CalculatorApplication app = CalculatorApplication.getInstance();
        if (app != null) {
            for (Object key : app.fonts.keySet()) {
                names.add(String.valueOf(key));
            }
        }
        Collections.sort(names);
        return names;
    }

    private void applyStyle() {
        int textColor = parseColor(note.getTextColor(), Color.BLACK);
        titleView.setTextColor(textColor);
        messageView.setTextColor(textColor);
        root.setBackgroundColor(parseColor(note.getBackground(), Color.WHITE));
        Typeface typeface = Typeface.DEFAULT;
        CalculatorApplication app = CalculatorApplication.getInstance();
        if (note.getFont() != null && app != null && app.fonts.get(note.getFont()) instanceof Typeface) {
            typeface = (Typeface) app.fonts.get(note.getFont());
        }
        titleView.setTypeface(typeface, Typeface.BOLD);
        messageView.setTypeface(typeface);
    }

    private void chooseColor() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.note_text_color)
                .setItems(TEXT_COLORS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note.setTextColor(TEXT_COLORS[which]);
                        applyStyle();
                    }
                })
                .show();
    }

    private void chooseBackground() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.note_background)
                .setItems(BACKGROUNDS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note.setBackground(BACKGROUNDS[which]);
                        applyStyle();
                    }
                })
                .show();
    }

    private void chooseFont() {
        final List<String> names = fontNames();
        names.add(0, getString(R.string.note_font_default));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.note_font)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note.setFont(which == 0 ? null : names.get(which));
                        applyStyle();
                    }
                })
                .show();
    }
}
