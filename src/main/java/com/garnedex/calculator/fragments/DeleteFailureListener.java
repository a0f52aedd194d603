package com.garnedex.calculator.fragments;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.garnedex.myapplication.R;

/**
 * Shows a short toast when the Drive delete fails and leaves the list unchanged.
 */
class DeleteFailureListener implements OnFailureListener {
    final ConfirmDeleteListener confirmListener;

    DeleteFailureListener(ConfirmDeleteListener confirmDeleteListener) {
        this.confirmListener = confirmDeleteListener;
    }

    @Override
    public void onFailure(Exception exception) {
        Toast.makeText(this.confirmListener.deleteListener.fragment.getActivity(), R.string.unable_to_delete_file, Toast.LENGTH_SHORT).show();
    }
}
