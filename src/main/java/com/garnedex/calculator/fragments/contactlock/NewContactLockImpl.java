/*
 * Parent type for the CallLogFragment and MessagesFragment callbacks. Each method accepts its call
 * and returns without any effect.
 */
package com.garnedex.calculator.fragments.contactlock;

import androidx.fragment.app.Fragment;

/**
 * The parent fragment that CallLogFragment and MessagesFragment report to: the dialer sheet state
 * and the selection menu. No screen hosts them in it, so these calls do nothing.
 */
public class NewContactLockImpl extends Fragment {

    public void setBottemSheetState(int state) {
    }

    public void showMenu() {
    }

    public void hideMenu() {
    }
}
