/*
 * Plain serializable holder of one note's stored values; each field has one getter and one setter
 * and there is no logic. The no-argument constructor leaves id at 0 and every text field null, so
 * callers set what they need before saving or showing the note.
 */
package note;

import java.io.Serializable;

/**
 * One note of the vault: its row id, title, HTML message, date label, and the text colour, font
 * and background its stored row holds. Serializable so it can travel in intents and backups.
 */
public class Note implements Serializable {
    /**
     * Kept fixed at 1 so notes serialized before a compatible change to the fields can still be
     * read back; changing it makes older serialized notes fail to load.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String message;
    private String date;
    private String font;
    private String background;
    private String textColor;

    public Note() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
