/*
 * Callback with one method that receives a boolean visibility flag.
 */
package com.garnedex.calculator.notes;

public interface NoteVisibilityListener {
    void setVisible(boolean visible);
}
