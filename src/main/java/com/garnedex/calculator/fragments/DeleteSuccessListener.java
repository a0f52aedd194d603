/*
 * Completes a Drive delete by removing the backup from the fragment's list and redrawing the list.
 */
package com.garnedex.calculator.fragments;

import com.google.android.gms.tasks.OnSuccessListener;

class DeleteSuccessListener implements OnSuccessListener<Void> {
    final ConfirmDeleteListener confirmListener;

    DeleteSuccessListener(ConfirmDeleteListener confirmDeleteListener) {
        this.confirmListener = confirmDeleteListener;
    }

    @Override
    public void onSuccess(Void result) {
        // This is the same Metadata object that bindItem stored in the tag, so remove finds it.
        this.confirmListener.deleteListener.fragment.driveFileData.remove(this.confirmListener.metadata);
        this.confirmListener.deleteListener.fragment.recycler_view.getAdapter().notifyDataSetChanged();
    }
}
