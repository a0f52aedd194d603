// Stand-in for the colour picker library com.flask.colorpicker (not served): listener told of each colour the user picks.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
