package com.garnedex.calculator.fragments.contactlock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.garnedex.myapplication.R;

/**
 * The contact lock's messages and call log screen: two tabs (the hidden SMS threads and the
 * hidden call log) over one container, and a dialer in a bottom sheet that the call log's
 * button opens. While the messages tab is selecting threads, the tabs are hidden.
 */
public class NewContactLockImpl extends Fragment {

    private LinearLayout tabs;
    private TextView messagesTab;
    private TextView callsTab;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private EditText dialerNumber;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_contact_lock_layout, container, false);
        tabs = view.findViewById(R.id.contact_lock_tabs);
        messagesTab = view.findViewById(R.id.tab_messages);
        callsTab = view.findViewById(R.id.tab_calls);
        dialerNumber = view.findViewById(R.id.dialer_number);
        bottomSheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.dialer_sheet));
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        messagesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        callsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        view.findViewById(R.id.dialer_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = dialerNumber.getText().toString().trim();
                if (!number.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                    startActivity(intent);
                }
                setBottemSheetState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });
        if (savedInstanceState == null) {
            showTab(true);
        }
        return view;
    }

    private void showTab(boolean messages) {
        Fragment current = getChildFragmentManager().findFragmentById(R.id.contact_lock_container);
        if (current instanceof MessagesFragment) {
            ((MessagesFragment) current).hideMenu();
        }
        messagesTab.setSelected(messages);
        callsTab.setSelected(!messages);
        setBottemSheetState(BottomSheetBehavior.STATE_HIDDEN);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.contact_lock_container, messages ? new MessagesFragment() : new CallLogFragment())
                .commit();
    }

    /** Moves the dialer sheet to a BottomSheetBehavior state (expanded, collapsed, hidden). */
    public void setBottemSheetState(int state) {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(state);
        }
    }

    /** The messages list started selecting: the tabs and the dialer give way to its menu. */
    public void showMenu() {
        if (tabs != null) {
            tabs.setVisibility(View.GONE);
        }
        setBottemSheetState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /** The selection ended: the tabs come back. */
    public void hideMenu() {
        if (tabs != null) {
            tabs.setVisibility(View.VISIBLE);
        }
    }
}
