/*
 * Lists message threads from a SyncStore and supports opening, reordering and deleting them. The
 * store is DataStoreHelper when the activity was started with "fromFake", otherwise AppDatabase. A
 * tap opens MessageThreadActivity with the thread's list position, and a result flagged "refresh"
 * moves that thread to the top. A long press starts a contextual action mode, tracked by the cab
 * flag and messageThreadSelected, in which taps toggle selection and the delete item removes the
 * selected threads. The parent NewContactLockImpl is told when that mode's menu appears and
 * disappears, and hideMenu ends the mode from outside.
 */
package com.garnedex.calculator.fragments.contactlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnedex.calculator.MainActivity;
import com.garnedex.calculator.MessageThreadActivity;
import com.garnedex.myapplication.R;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.data.DataStoreHelper;
import app.data.SyncStore;
import phone.MessageThread;

public class MessagesFragment extends Fragment {

    ArrayList<MessageThread> messageThreads = new ArrayList<>();
    RecyclerView recyclerView;
    SyncStore databaseHelper;
    TextView noDAta;
    private static final int THREAD_VIEW = 1224;
    /**
     * Threads picked while the action mode is active; it is cleared when the mode starts and when
     * it ends.
     */
    ArrayList<MessageThread> messageThreadSelected = new ArrayList<>();
    private ActionMode actionMode;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == THREAD_VIEW){
            if(data!=null && data.getBooleanExtra("refresh",false)){
                // -2 marks a missing "pos" extra, so nothing is moved when the viewer did not
                // return a position.
                int pos =  data.getIntExtra("pos",-2);
                if(pos != -2) {
                    // Moves the opened thread to the top, e.g. pos 3 is removed and reinserted at
                    // index 0, then row 0 is rebound to show the new last message.
                    MessageThread thread = messageThreads.remove(pos);
                    String lastMessage = data.getStringExtra("lastMessasge");
                    if (lastMessage != null) {
                        thread.setLastMessage(lastMessage);
                    }

                    messageThreads.add(0,thread);
                    recyclerView.getAdapter().notifyItemMoved(pos,0);
                    recyclerView.getAdapter().notifyItemChanged(0);
                }

            }
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment,container,false);

        messageThreads = new ArrayList<>();
        if(getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("fromFake",false)){
            databaseHelper = new DataStoreHelper(getActivity());
        }else {
            databaseHelper = new AppDatabase(getActivity());
        }
        // Threads load without a permission check, unlike the call log list.
        messageThreads.addAll(databaseHelper.getThreads());
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new MessageThreadAdapter());
        noDAta = (TextView)view.findViewById(R.id.nodata);
        if(messageThreads.size()<=0){
            recyclerView.setVisibility(View.GONE);
            noDAta.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            noDAta.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Needs onCreateView to have run first, because it uses the store and the RecyclerView set up
     * there; it replaces the whole list and rebinds every row.
     */
    public void reloadData(){
        messageThreads.clear();
        messageThreads.addAll(databaseHelper.getThreads());
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    class MessageThreadHolder extends RecyclerView.ViewHolder{

        TextView  titleText, messageText , selectedMark;
        ImageView background;
        LinearLayout parentLayout;
        public MessageThreadHolder(@NonNull View itemView) {
            super(itemView);

            background = (ImageView) itemView.findViewById(R.id.bgImage);
            titleText = (TextView) itemView.findViewById(R.id.showing);
            messageText = (TextView) itemView.findViewById(R.id.msg);
            parentLayout = (LinearLayout)itemView.findViewById(R.id.parent1);
            selectedMark = (TextView)itemView.findViewById(com.google.android.material.R.id.selected);
        }
    }



    private class MessageThreadAdapter extends RecyclerView.Adapter{


        @Override
        public int getItemCount() {
            return messageThreads.size();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MessageThread thread = messageThreads.get(position);
            MessageThreadHolder holder1 =( MessageThreadHolder)holder;
            holder1.titleText.setText(thread.getName());
            holder1.messageText.setText(thread.getLastMessage());

            // The thread is stored as the row's tag so the shared click and long-click listeners
            // can tell which thread was touched.
            holder1.parentLayout.setTag(thread);
            holder1.parentLayout.setOnClickListener(messageClicked);
            holder1.parentLayout.setOnLongClickListener(longPressListner);

            // The selection mark is shown only while the action mode is active and this thread is
            // selected; contains relies on MessageThread's equals.
            if(cab){
                if(messageThreadSelected.contains(thread)){
                    holder1.selectedMark.setVisibility(View.VISIBLE);
                }else{
                    holder1.selectedMark.setVisibility(View.GONE);
                }
            }else{
                holder1.selectedMark.setVisibility(View.GONE);
            }
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new MessageThreadHolder(LayoutInflater.from(getActivity()).inflate(R.layout.message_viewholder_layout,parent,false));
        }
    }

    boolean cab = false;

    private View.OnClickListener messageClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In selection mode a tap toggles the thread in the selection and rebinds just that
            // row, found by indexOf.
            if(cab){
                MessageThread messageThread = (MessageThread) v.getTag();
                if(messageThreadSelected.contains(messageThread)){
                    messageThreadSelected.remove(messageThread);
                    recyclerView.getAdapter().notifyItemChanged(messageThreads.indexOf(messageThread));
                }else{
                    messageThreadSelected.add(messageThread);
                    recyclerView.getAdapter().notifyItemChanged(messageThreads.indexOf(messageThread));
                }
            }else {
                // Ads stay blocked while the thread viewer is open; the passed "pos" lets
                // onActivityResult move that thread to the top.
                MainActivity.adAllowed = false;
                MessageThread messageThread = (MessageThread) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putInt("id", messageThread.getId());
                bundle.putString("numberId", messageThread.getNumberId());
                bundle.putInt("pos", messageThreads.indexOf(messageThread));
                Intent viewer = new Intent(getActivity(), MessageThreadActivity.class);
                viewer.putExtras(bundle);
                startActivityForResult(viewer,THREAD_VIEW);
            }

        }
    };



    private View.OnLongClickListener longPressListner = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The first long press starts the action mode with this thread as the only selection;
            // while the mode is already active, a long press acts like a tap and toggles
            // selection.
            if(!cab){
                cab = true;
                messageThreadSelected.clear();
                MessageThread messageThread = (MessageThread)v.getTag();
                messageThreadSelected.add(messageThread);
                actionMode = ((AppCompatActivity)getActivity()).startSupportActionMode(callback);
                recyclerView.getAdapter().notifyItemChanged(messageThreads.indexOf(messageThread));
            }else{
                v.performClick();
            }
            // Returning true consumes the long press so no ordinary click follows it.
            return true;

    }
};

    ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Delete acts only when something is selected; with an empty selection a toast is
            // shown and false is returned.
            if(messageThreadSelected.size() > 0) {
                if (item.getItemId() == R.id.delete) {
                    AlertDialog.Builder dailog = new AlertDialog.Builder(getActivity());
                    dailog.setTitle(R.string.are_u_sure)
                            .setMessage("Delete "+messageThreadSelected.size()+" Message Threads")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for (MessageThread thread : messageThreadSelected) {
                                        // The index is taken before removal so notifyItemRemoved
                                        // gets the row's position at that moment.
                                        int pos = messageThreads.indexOf(thread);
                                        databaseHelper.deleteThread(thread);
                                        messageThreads.remove(thread);
                                        recyclerView.getAdapter().notifyItemRemoved(pos);
                                    }
                                    if (messageThreads.size() <= 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        noDAta.setVisibility(View.VISIBLE);
                                    }
                                    // Finishing the mode runs onDestroyActionMode, which clears
                                    // the selection and rebinds the list.
                                    mode.finish();

                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    AlertDialog alert = dailog.create();
                    alert.show();
                    // true marks the delete item as handled; any other item falls through to
                    // false.
                    return true;
                }
            }else{
                Toast.makeText(getActivity(),"No item selected",Toast.LENGTH_SHORT).show();
            }
            return false;

        }

        // Tells the parent to hide its menu, clears the selection and rebinds every row so no
        // marks remain, then leaves selection mode.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((NewContactLockImpl)getParentFragment()).hideMenu();
            messageThreadSelected.clear();
            recyclerView.getAdapter().notifyDataSetChanged();
            cab = false;
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle("selected");
            return false;
        }

        // Inflates the delete menu and tells the parent to show its menu; returning true lets the
        // mode start.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.mesaage_menu, menu);
            ((NewContactLockImpl)getParentFragment()).showMenu();
            return true;
        }
    };


    /**
     * Ends the action mode if one is active, which runs onDestroyActionMode; with no active mode
     * it does nothing.
     */
    public void hideMenu(){
        if(actionMode != null){
            actionMode.finish();
        }
    }
}
