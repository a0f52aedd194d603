/*
 * Lets the user browse storage volumes and pick files, then hands their absolute paths to the host
 * through FileSelectorCallback. getRoots fills root with the top folder of each storage volume and
 * shows it. goInside and getOutOne replace the contents of files, which the adapter displays. When
 * inside a folder, the folder itself sits at index 0 of files as the "parent" row. Taps on file
 * rows and the select-all menu item keep each FileItem's flag in step with selectedFile. The
 * floating button sends selectedFile to the host, and the menu is only built when the listing
 * holds at least one file.
 */
package com.garnedex.calculator.fileselectors.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnedex.calculator.utils.TextViewPlus;
import com.garnedex.calculator.views.StackedHorizontalProgressBar;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import callbacks.FileSelectorCallback;

public class FileManagerFragment extends Fragment {


    RecyclerView folderView;
    /**
     * Folder currently listed, shown as the "parent folder" row at index 0; null until the first
     * goInside, and still set after returning to the root list.
     */
    FileItem parent;

    /**
     * List bound to the adapter; after any change, notifyDataSetChanged must follow or the rows go
     * stale.
     */
    List<FileItem> files = new ArrayList<>();
    List<FileItem> root = new ArrayList<>();
    /**
     * FileItems ticked by the user; each entry's selected flag is set to true when it is added
     * here.
     */
    List<FileItem> selectedFile = new ArrayList<>();
    FloatingActionButton floatingActionButton;
    FileSelectorCallback fileSelectorInterface;

    //Color resources for zebra design in FileList
    int[] zebraColor = {Color.parseColor("#BEC2CB"), Color.parseColor("#ffffff")};

    /**
     * Returns true when at least one entry is a regular file, so onCreateOptionsMenu offers
     * select-all only where something can be selected.
     */
    private boolean getFileCont() {
        for (FileItem f : files) {
            if (f.getFile().isFile()) {

                return true;

            }
        }
        return false;
    }

    /**
     * Turns an app-specific dir such as "/storage/emulated/0/Android/data/<package>/files" into
     * "/storage/emulated/0"; a null dir (an unavailable volume) stays null so getRoots can skip
     * it.
     */
    private String getRootOfExternalStorage(File file) {
        if (file == null) {
            return null;

        } else {
            // Strip the app-specific suffix to get the root of the storage volume
            return file.getAbsolutePath().replaceAll("/Android/data/" + getActivity()
                    .getPackageName() + "/files", "");
        }
    }

    /**
     * getIdentifier yields 0 for an unknown name, and getString(0) then throws; the catch turns
     * that into the "unknown" string.
     */
    private String getStringResourceByName(String aString) {
        String packageName = getActivity().getPackageName();
        int resId = 0;
        try {
            resId = getResources().getIdentifier(aString, "string", packageName);
            return getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.unknown);
        }

    }


    /**
     * The exponent is the whole part of log(bytes)/log(unit). For example, 1,500,000 with si gives
     * exp 2, prefix 'M' and "1.5 MB", while 2048 without si gives exp 1 and "2.0 KiB". Values
     * below the unit print as plain bytes, such as "999 B".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Wraps each File in a new, unselected FileItem, keeping the order the array had.
     */
    public List<FileItem> fileToSelectedFile(File[] files) {
        List<FileItem> listFile = new ArrayList<>();
        // A folder that cannot be read lists as null and shows empty.
        if (files == null)
            return listFile;
        for (File f : files) {

            listFile.add(new FileItem(f));

        }
        return listFile;
    }

    /**
     * Takes the text from the last dot, including the dot: "a.tar.gz" gives ".gz", and a name
     * without a dot gives "".
     */
    public String getFileExtension(String file) {
        String ext = "";
        if (file.lastIndexOf(".") > -1) ext = file.substring(file.lastIndexOf("."),
                file.length());
        return ext;
    }

    /**
     * Goes up one level. It returns true only when the root list is already shown, and false after
     * it has navigated. The root check relies on list equality of the same FileItem objects, which
     * holds after getRoots or after the root list is restored here.
     */
    public boolean getOutOne() {
        if (root.equals(files)) {
            return true;
        } else {
            if (isParentRoot(parent)) {
                files.clear();
                files.addAll(root);
                folderView.getAdapter().notifyDataSetChanged();
                floatingActionButton.hide();
                getActivity().invalidateOptionsMenu();
                return false;
            }

            // The parent is wrapped in a fresh FileItem, so it compares unequal to any earlier
            // wrapper of the same folder.
            File newFile = parent.getFile().getParentFile();
            File[] files = newFile.listFiles();
            parent = new FileItem(newFile);

            this.files.clear();
            this.files.addAll(sortFileAndFolders(fileToSelectedFile(files)));
            this.files.add(0, parent);
            folderView.getAdapter().notifyDataSetChanged();
            floatingActionButton.hide();
            selectedFile.clear();
            getActivity().invalidateOptionsMenu();
        }
        return false;
    }

    /**
     * getExternalFilesDirs returns one app-specific dir per volume, with the primary volume first.
     * The adapter relies on that order, since it labels position 0 as internal memory.
     */
    public void getRoots() {

        File[] externalDirs = ContextCompat.getExternalFilesDirs(getActivity(), null);

        // Rebuilt on every call, as onCreateView runs again when the view is recreated.
        root.clear();
        for (int i = 0; i < externalDirs.length; i++) {
            String rootPath = getRootOfExternalStorage(externalDirs[i]);
            if (rootPath != null) {

                root.add(new FileItem(new File(rootPath)));

            }
        }
        files.clear();
        files.addAll(root);
    }

    /**
     * Rows that are not directories are ignored. Entering a folder drops the old selection and
     * rebuilds the menu, so getFileCont is checked again for the new listing.
     */
    public void goInside(FileItem ff) {

        if (ff.getFile().isDirectory()) {

            File[] newF = ff.getFile().listFiles();
            parent = ff;
            files.clear();
            files.addAll(sortFileAndFolders(fileToSelectedFile(newF)));
            files.add(0, parent);
            folderView.getAdapter().notifyDataSetChanged();
            floatingActionButton.hide();
            selectedFile.clear();
            getActivity().invalidateOptionsMenu();

        }
    }

    /**
     * Compares the current parent field with each root volume by File equality, that is, by path.
     */
    public boolean isParentRoot(FileItem fileItem) {
        for (FileItem root : root) {
            if (root.getFile().equals(parent.getFile())) {
                return true;
            }
        }
        return false;
    }


    /**
     * The host must implement FileSelectorCallback, or this cast throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fileSelectorInterface = (FileSelectorCallback) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (getFileCont()) {
            menuInflater.inflate(R.menu.file_seletor_menu, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * getRoots runs on each view creation, so a recreated view always starts again at the root
     * list with the button hidden.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View fragView =
                layoutInflater.inflate(R.layout.file_selector_folder_file_seletor_layout, null,
                        false);
        getRoots();
        floatingActionButton = (FloatingActionButton) fragView.findViewById(R.id.selectfab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the absolute paths in selection order; an empty selection only shows a
                // toast.
                if (selectedFile.size() != 0) {
                    ArrayList<String> temp = new ArrayList<>();
                    File ff;
                    for (FileItem s : selectedFile) {
                        ff = s.getFile();
                        temp.add(ff.getAbsolutePath());
                    }

                    fileSelectorInterface.onFilesSelected(temp);

                } else {
                    Toast.makeText(getActivity(), R.string.select_a_file, Toast.LENGTH_SHORT).show();
                }
            }
        });
        floatingActionButton.hide();
        folderView = (RecyclerView) fragView.findViewById(R.id.folderFile);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        folderView.setLayoutManager(layoutManager);
        folderView.setAdapter(new FileListAdapter());
        setHasOptionsMenu(true);
        return fragView;
    }

    /**
     * The item title serves as toggle state: "selectAll" means the next tap selects every file and
     * then sets the title to "s", and any other title clears the selection and restores
     * "selectAll". Folders and the parent row are never selected, and clearing selectedFile first
     * keeps files that were already ticked from being added twice.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.select_all_context_image:
                selectedFile.clear();
                if (item.getTitle().toString().equals("selectAll")) {
                    for (FileItem rr : files) {
                        if (rr.getFile().isFile()) {
                            rr.setSelected(true);
                            selectedFile.add(rr);
                        }
                    }

                    folderView.getAdapter().notifyDataSetChanged();
                    item.setTitle("s");
                    floatingActionButton.show();
                } else {
                    for (FileItem rr : files) {
                        if (rr.getFile().isFile()) {
                            rr.setSelected(false);

                        }
                    }
                    selectedFile.clear();
                    folderView.getAdapter().notifyDataSetChanged();
                    item.setTitle("selectAll");
                    floatingActionButton.hide();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }


    }

    /**
     * Keeps the send button visible exactly while the selection is non-empty.
     */
    public void showHideFAB() {
        if (selectedFile.size() > 0) {
            floatingActionButton.show();
        } else {
            floatingActionButton.hide();

        }

    }


    /**
     * One row layout serves files, folders, volumes and the parent row; binding shows or hides the
     * checkbox and the memory bar to suit each kind.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {


        TextViewPlus folderIcon;

        CheckBox checkBox;
        TextView folderName;
        RelativeLayout memoryLayout;
        TextView availableText, totalText;
        StackedHorizontalProgressBar memoryProgress;

        public FolderViewHolder(View itemView) {
            super(itemView);
            folderIcon = (TextViewPlus) itemView.findViewById(R.id.folderImage);
            checkBox = (CheckBox) itemView.findViewById(R.id.nextButton);
            folderName = (TextView) itemView.findViewById(R.id.folderName);
            memoryLayout = (RelativeLayout) itemView.findViewById(R.id.memory);
            availableText = (TextView) itemView.findViewById(R.id.available);
            totalText = (TextView) itemView.findViewById(R.id.total);
            memoryProgress = (StackedHorizontalProgressBar) itemView.findViewById(R.id.progress);
        }
    }


    // Files come first, then folders, each sorted by name ignoring case
    public ArrayList<FileItem> sortFileAndFolders(List<FileItem> arrayList) {
        // Entries that are neither a directory nor a regular file, such as paths that no longer
        // exist, are dropped.
        ArrayList<FileItem> folderNamesAZ = new ArrayList<>();
        ArrayList<FileItem> fileNamesAZ = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getFile().isDirectory()) {
                folderNamesAZ.add(arrayList.get(i));
            }
        }
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getFile().isFile()) {
                fileNamesAZ.add(arrayList.get(i));
            }
        }

        // Comparing names ignoring case puts "b.txt" after "A.txt".
        Comparator<FileItem> comp = new Comparator<FileItem>() {
            @Override
            public int compare(FileItem file, FileItem t1) {
                String l = file.getFile().getName();
                String r = t1.getFile().getName();
                return l.compareToIgnoreCase(r);
            }
        };

        Collections.sort(folderNamesAZ, comp);
        Collections.sort(fileNamesAZ, comp);
        ArrayList<FileItem> mainArray = new ArrayList<>();
        mainArray.addAll(fileNamesAZ);
        mainArray.addAll(folderNamesAZ);
        return mainArray;
    }

    /**
     * Reads files, root, parent and selectedFile from the fragment directly instead of holding its
     * own copy.
     */
    class FileListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FolderViewHolder(LayoutInflater.from(getActivity())
                    .inflate(R.layout.file_selector_view_holder, null, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            FolderViewHolder folderViewHolder = (FolderViewHolder) holder;

            // File row: a tap flips the flag, updates selectedFile and the button, and then
            // redraws every row. Because every row is rebound, the position captured by each
            // listener stays current.
            if (files.get(position).getFile().isFile()) {


                folderViewHolder.folderName.setText(files.get(position).getFile().getName());
                folderViewHolder.checkBox.setVisibility(View.VISIBLE);
                folderViewHolder.folderIcon.setText(R.string.unknown);

                ((ViewGroup) folderViewHolder.folderName.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (files.get(position).isSelected()) {
                            files.get(position).setSelected(false);
                            selectedFile.remove(files.get(position));
                            showHideFAB();

                        } else {

                            files.get(position).setSelected(true);
                            selectedFile.add(files.get(position));
                            showHideFAB();

                        }
                        folderView.getAdapter().notifyDataSetChanged();

                    }
                });

                if (files.get(position).isSelected()) {
                    folderViewHolder.checkBox.setChecked(true);

                } else {
                    folderViewHolder.checkBox.setChecked(false);
                }
                folderViewHolder.memoryLayout.setVisibility(View.GONE);
                folderViewHolder.folderName.setGravity(Gravity.CENTER_VERTICAL);


            } else {

                // Volume row. For example, a total of 64 GB with 16 GB free gives space 0.25 and
                // progress 75, the share in use. A total of 0 makes the ratio NaN, and the int
                // cast of that is 0.
                if (root.contains(files.get(position))) {
                    folderViewHolder.memoryLayout.setVisibility(View.VISIBLE);
                    if (position == 0) {

                        folderViewHolder.folderIcon.setText(getString(R.string.icon_phone));
                        folderViewHolder.folderName.setText(R.string.internal_memory);
                    } else {
                        folderViewHolder.folderName.setText(R.string.external_memory);
                        folderViewHolder.folderIcon.setText(getString(R.string.ic_sdcard));

                    }


                    long total = files.get(position).getFile().getTotalSpace();
                    long emptySpace = files.get(position).getFile().getFreeSpace();
                    double space = ((double) emptySpace) / total;
                    folderViewHolder.folderName.setGravity(Gravity.BOTTOM);
                    folderViewHolder.memoryProgress.setMax(100);

                    folderViewHolder.availableText.setText(getString(R.string.available_) + humanReadableByteCount(emptySpace, true));
                    folderViewHolder.totalText.setText(getString(R.string.total) + humanReadableByteCount(total, true));
                    folderViewHolder.memoryProgress.setProgress((int) ((100 - space * 100)));
                } else {
                    folderViewHolder.folderName.setGravity(Gravity.CENTER_VERTICAL);
                    folderViewHolder.memoryLayout.setVisibility(View.GONE);
                    folderViewHolder.folderName.setText(files.get(position).getFile().getName());
                    folderViewHolder.folderIcon.setText(getString(R.string.icon_folder));
                }

                folderViewHolder.checkBox.setVisibility(View.GONE);

                ((ViewGroup) folderViewHolder.folderName.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        goInside(files.get(position));

                    }
                });
                // After a root volume is entered and then left, parent still refers to that
                // volume's FileItem. The root-list check keeps that volume row from being
                // relabeled as the parent row.
                if (files.get(position).equals(parent) && !root.equals(files)) {
                    folderViewHolder.folderName.setText(R.string.parent_folder);
                    folderViewHolder.folderIcon.setText(getString(R.string.ic_parent));
                    ((ViewGroup) folderViewHolder.folderName.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            getOutOne();
                        }
                    });

                }
            }

        }
    }

    /**
     * Pairs a File with a selection flag. equals is not overridden, so contains, remove and list
     * equality match by object, not by path.
     */
    public class FileItem {
        File file;
        boolean selected;

        public FileItem(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        @Override
        public String toString() {
            return file.getName();
        }
    }

    /**
     * Older Activity-based overload; it makes the same cast as the Context version.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fileSelectorInterface = (FileSelectorCallback) activity;
    }


}
