/*
 * Lists backup files from the Drive app folder in a RecyclerView, and offers restore and delete
 * for each one. getFileFromDrive checks the connection and calls getAllFiles, which fetches the
 * app folder, lists its children and copies them into driveFileData. That list is the adapter's
 * only data and is shared with DeleteSuccessListener. Restore starts RestoreService with the
 * backup title, and delete goes through DeleteClickListener and ConfirmDeleteListener.
 */
package com.garnedex.calculator.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.garnedex.calculator.fileselectors.fragments.FileManagerFragment;
import com.garnedex.calculator.service.RestoreService;
import com.garnedex.myapplication.R;
import app.callbacks.DialogHost;
import callbacks.DriveController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DriveBackUpFragment extends Fragment {
    /**
     * Holds frozen Metadata copies in the order listChildren returned them. It is cleared and
     * refilled on each listing, and items are removed after a successful delete.
     */
    ArrayList<Metadata> driveFileData = new ArrayList<>();
    /**
     * Formats created dates as day, short month name and year, then 24-hour time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy HH:mm");
    RecyclerView recycler_view;
    DriveController driveController;
    DialogHost dialogHost;
    /**
     * Builds a client from the activity and the signed-in account on each call, so callers check
     * getActivity for null first.
     */
    final DriveResourceClient getDriveResourceClient(){
       return Drive.getDriveResourceClient(getActivity(), driveController.getSignedInAccount());
    }
    private TextView emptyState;
    public void getAllFiles(){
        if(getActivity() != null){
            final Task<DriveFolder> appFolderTask = getDriveResourceClient().getAppFolder();
            // whenAll over one task fires success once the app folder has resolved. Its failure
            // listener covers a failure to reach the folder.
            Tasks.whenAll(appFolderTask).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // The listing runs after an asynchronous wait, so the fragment may have been
                    // detached in the meantime.
                    if(getActivity() != null) {
                        DriveFolder folder = appFolderTask.getResult();
                        getDriveResourceClient().listChildren(folder).addOnCompleteListener(new OnCompleteListener<MetadataBuffer>() {
                            @Override
                            public void onComplete(@NonNull Task<MetadataBuffer> task) {
                                // a failed listing is handled by the failure listener below
                                if (!task.isSuccessful()) {
                                    return;
                                }
                                driveFileData.clear();
                                for (Metadata metadata : task.getResult()) {
                                    // freeze makes a copy that stays usable after the buffer is
                                    // released below.
                                    driveFileData.add(metadata.freeze());
                                }
                                task.getResult().release();
                                // An empty folder shows the empty-state view, and the adapter is
                                // notified in both cases at the end.
                                if (driveFileData.size() > 0) {
                                    recycler_view.getAdapter().notifyDataSetChanged();
                                    emptyState.setVisibility(View.GONE);
                                } else {
                                    emptyState.setVisibility(View.VISIBLE);
                                }
                                recycler_view.getAdapter().notifyDataSetChanged();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(getActivity(), R.string.unable_to_connect_google_drive, Toast.LENGTH_SHORT).show();
                                // This failure covers the listing step, after the folder was
                                // found.
                                emptyState.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // This failure covers fetching the app folder itself.
                    Toast.makeText(getActivity(), R.string.no_back_up_file_found_google, Toast.LENGTH_SHORT).show();
                    emptyState.setVisibility(View.VISIBLE);
                }
            });
        }
    }

   void getFileFromDrive(){
        // When Drive is not connected, no request is made and the empty state shows a
        // backup-disabled message instead.
        if(driveController.isConnected()){
            getAllFiles();
        }else{
            emptyState.setVisibility(View.VISIBLE);
            emptyState.setText(R.string.google_drive_bacup_disabled);
        }
    }
    /**
     * Asks for confirmation, then starts RestoreService with the extra "type" set to 2 and "file"
     * set to the tagged backup's title.
     */
    private View.OnClickListener restoreListner = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.apply_this_backup).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(getActivity(),RestoreService.class);
                            intent.putExtra("type",2);
                            intent.putExtra("file",((Metadata)(view.getTag())).getTitle());
                            getActivity().startService(intent);
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create();
            dialogHost.showDialog(dialog);
        }
    };
    /**
     * A single listener instance serves every row, because it reads the row's Metadata from the
     * clicked view's tag.
     */
    private View.OnClickListener deleteListner = new DeleteClickListener(this);


    /**
     * Both onAttach overloads set dialogHost. Only the Activity overload sets
     * driveController, so the host must implement both DialogHost and DriveController.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dialogHost = (DialogHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.back_up_layout,container,false);
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter is attached before any data arrives, so it shows zero rows until getAllFiles
        // fills driveFileData.
        recycler_view.setAdapter(new BackupAdapter());
        recycler_view.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getActivity()));
        recycler_view.setHasFixedSize(true);
        emptyState = (TextView) view.findViewById(R.id.emptyState);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This host must implement DriveController as well as DialogHost, or these casts throw.
        driveController = ((DriveController)activity);
        dialogHost = (DialogHost)activity;
    }

    class BackupAdapter extends RecyclerView.Adapter<BackupViewHolder>{
        @Override
        public BackupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           return new BackupViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.back_up_view_holder,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull BackupViewHolder holder, int position) {
            bindItem(holder,position);
        }

        public void bindItem(BackupViewHolder holder, int position){
            Metadata metadata = driveFileData.get(position);
            // Labels follow list position, so position 0 shows the backup string followed by 1.
            // Labels shift after a delete.
            holder.nameText.setText(getString(R.string.backup)+(position+1));
            holder.sizeText.setText(FileManagerFragment.humanReadableByteCount(metadata.getFileSize(), true));
            holder.restoreButton.setTag(metadata);
            holder.restoreButton.setOnClickListener(restoreListner);
            holder.deleteButton.setTag(metadata);
            holder.deleteButton.setOnClickListener(deleteListner);
            // If formatting fails, the stack trace is printed and the created text is left as it
            // was.
            try{
                holder.createdText.setText(dateFormat.format(metadata.getCreatedDate()));
            }catch (Exception ex){ex.printStackTrace();}
        }

        @Override
        public int getItemCount() {
            return driveFileData.size();
        }
    }
    class BackupViewHolder extends RecyclerView.ViewHolder{
        TextView restoreButton;
        TextView deleteButton;
        TextView sizeText;
        TextView nameText;
        TextView createdText;

        public BackupViewHolder(View itemView) {
            super(itemView);
            restoreButton = (TextView) itemView.findViewById(R.id.restore);
            deleteButton = (TextView) itemView.findViewById(R.id.delete);
            sizeText = (TextView) itemView.findViewById(R.id.size);
            nameText = (TextView) itemView.findViewById(R.id.name);
            createdText = (TextView) itemView.findViewById(R.id.created);
        }
    }
}
