/*
 * Links a file-picking activity with its pages: the pages read the scanned folder map and name
 * list from the host and report the user's choice back through the two on* methods.
 */
package callbacks;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implemented by the file selector activity; its pages read the scanned folders from it and hand
 * the picked folder or files back to it.
 */
public interface FileSelectorCallback {

    /** Folder name to the list of file paths in it. */
    Map<String, ArrayList<String>> getFolderMap();

    /** The folder names, in the order the folder list shows them. */
    ArrayList<String> getFolderNames();

    /** The kind of file being picked (4 for images). */
    int getFileType();

    /** The kind of selector running, with the same numbers as getFileType (4 for images). */
    int getSelectorType();

    /** The title of the current selection, e.g. the folder being shown. */
    String getSelectorTitle();

    /**
     * True when the pages must allow only one file to be picked.
     */
    boolean isSingleSelection();

    /**
     * The position indexes the list returned by getFolderNames, which is the same order the folder
     * list shows.
     */
    void onFolderSelected(int position);

    /** Receives the absolute paths of the picked files. */
    void onFilesSelected(ArrayList selectedFiles);
}
