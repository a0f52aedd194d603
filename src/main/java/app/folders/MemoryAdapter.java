/*
 * Lists storage roots in the unhide dialog as rows with a name, free and total space and a usage
 * bar, and tracks which one is chosen. The choice lives in selectedBox: onClick sets it only for a
 * drive with more usable space than requiredSpace, unchecking the previous box, and getView checks
 * it again when a row is redrawn. UnhideConfirmListener reads the choice through getSelectedIndex.
 */
package app.folders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.garnedex.calculator.fileselectors.fragments.FileManagerFragment;
import com.garnedex.calculator.utils.TextViewPlus;
import com.garnedex.calculator.views.StackedHorizontalProgressBar;
import com.garnedex.myapplication.R;

import java.io.File;
import java.util.ArrayList;

public class MemoryAdapter extends ArrayAdapter implements View.OnClickListener {

    /**
     * Entries are File roots; index 0 is shown as internal memory, the rest as external.
     */
    ArrayList drives;
    LayoutInflater inflater;
    Context context;
    long requiredSpace;
    /**
     * Shows the destination after a choice; UnhideConfirmListener writes a prompt into this same
     * view when nothing is chosen.
     */
    TextView pathView;
    /**
     * The checked box of the chosen row, or null before any choice; its tag holds the row index.
     */
    CheckBox selectedBox;
    String folderName;

    public MemoryAdapter(Context context, int resource, ArrayList devices, long requiredSpace, TextView unhideMsg, String folderName) {
        super(context, resource, devices);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.requiredSpace = requiredSpace;
        this.pathView = unhideMsg;
        drives = devices;
        this.folderName = folderName;
    }

    public int getSelectedIndex() {
        if (selectedBox != null) {
            // The tag was set to the row position in getView, so unboxing gives the drive index.
            return (int) selectedBox.getTag();
        } else return -1;
    }

    @Override
    public int getCount() {
        return drives.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call; the recycled view argument goes unused.
        View v = inflater.inflate(R.layout.memory_list_view_layout, viewGroup, false);
        v.setOnClickListener(this);
        TextViewPlus icon = (TextViewPlus) v.findViewById(R.id.folderImage);
        TextView nameText = (TextView) v.findViewById(R.id.folderName);
        TextView available = (TextView) v.findViewById(R.id.available);
        TextView total = (TextView) v.findViewById(R.id.total);
        CheckBox selectBox = (CheckBox) v.findViewById(R.id.nextButton);
        selectBox.setTag(i);
        // A row drawn again keeps its selection. Row 0 is the default while nothing is selected:
        // performClick runs onClick's space check, which selects it only when it has room.
        if (i == getSelectedIndex()) {
            selectBox.setChecked(true);
            selectedBox = selectBox;
        } else if (i == 0 && selectedBox == null) {
            v.performClick();
        }
        StackedHorizontalProgressBar progress = (StackedHorizontalProgressBar) v.findViewById(R.id.progress);
        if (i == 0) {
            icon.setText(context.getString(R.string.icon_phone));
            nameText.setText(R.string.internal_memory);
        } else {
            icon.setText(context.getString(R.string.ic_sdcard));
            nameText.setText(R.string.external_memory);
        }
        long totalSpace = ((File) drives.get(i)).getTotalSpace();
        long freeSpace = ((File) drives.get(i)).getFreeSpace();
        progress.setMax(100);
        available.setText((context.getString(R.string.available_)) + FileManagerFragment.humanReadableByteCount(freeSpace, true));
        total.setText((context.getString(R.string.total)) + FileManagerFragment.humanReadableByteCount(totalSpace, true));
        // Percent used, e.g. 25 GB free of 100 GB gives 100 - 25 = 75.
        progress.setProgress((int) (100.0d - (((double) freeSpace / (double) totalSpace) * 100.0d)));

        return v;
    }

    @Override
    public void onClick(View view) {
        CheckBox box = (CheckBox) view.findViewById(R.id.nextButton);
        int index = (int) box.getTag();
        // A click on the already checked row does nothing, so a choice can be moved but not
        // cleared.
        if (!box.isChecked()) {
            // The comparison is strict: a drive with exactly the needed space is refused with a
            // toast.
            if (requiredSpace < ((File) drives.get(index)).getUsableSpace()) {
                box.setChecked(true);
                if (selectedBox != null) {
                    selectedBox.setChecked(false);
                }
                selectedBox = box;
                if(index==0) {
                    // This text is only a label for the user, built from the folder's name.
                    pathView.setText("Phone memory/calculator/" + folderName);
                } else {
                    pathView.setText("External Memory/calculator/" + folderName);
                }
            } else {
                Toast.makeText(context, R.string.not_enough_space, Toast.LENGTH_SHORT).show();

            }
        }


    }
}
