/*
 * Splits a stored theme string into category and value once, in the constructor, and joins them
 * back with "v" in toString. The int constructors build the same pair from a category number and
 * an index or file name, and getType and getName repeat getCategory and getIndex.
 */
package model;

/**
 * A theme as stored in the "THEME_FINAL" preference: "<category>v<value>". The category is 11 for
 * a classic image, 12 for a colour and 14 for a custom image file; the value is the index into the
 * classic or colour list, or the file name inside the private "theme" folder.
 */
public class Theme {

    private String category;
    private String value;

    public Theme(String stored) {
        // Only the first "v" separates the parts, so a file name may hold further "v"s.
        int split = stored == null ? -1 : stored.indexOf('v');
        // With no "v" at all, the whole text is the category and the value is empty, so "12" gives
        // category "12" and value "".
        if (split < 0) {
            category = stored == null ? "" : stored;
            value = "";
        } else {
            category = stored.substring(0, split);
            value = stored.substring(split + 1);
        }
    }

    public Theme(int category, int index) {
        this(category, String.valueOf(index));
    }

    public Theme(int category, String name) {
        this.category = String.valueOf(category);
        this.value = name;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return category;
    }

    public String getIndex() {
        return value;
    }

    public String getName() {
        return value;
    }

    @Override
    public String toString() {
        // new Theme(12, 3) prints "12v3", which the string constructor parses back into "12" and
        // "3".
        return category + "v" + value;
    }
}
