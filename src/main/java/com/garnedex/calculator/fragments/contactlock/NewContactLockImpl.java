package com.garnedex.calculator.fragments.contactlock;

import androidx.fragment.app.Fragment;

/**
 * The parent that CallLogFragment and MessagesFragment of the other version report to: the
 * dialer sheet state and the selection menu. No screen of this version hosts them in it.
 */
public class NewContactLockImpl extends Fragment {

    public void setBottemSheetState(int state) {
    }

    public void showMenu() {
    }

    public void hideMenu() {
    }
}
