/*
 * Asks the folder fragment to update the media store for each imported path, passing the task's
 * request code. A null or empty path list does nothing.
 */
package com.garnedex.calculator.fragments;

import java.util.Iterator;

class MediaStoreUpdateRunnable implements Runnable {
    final MediaStoreUpdateTask task;

    MediaStoreUpdateRunnable(MediaStoreUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // This runs on the background thread started by MediaStoreUpdateTask.
        if (this.task.paths != null && this.task.paths.size() > 0) {
            Iterator it = this.task.paths.iterator();
            while (it.hasNext()) {
                this.task.fragment.updateMediaStore((String) it.next(), this.task.requestCode);
            }
        }
    }
}
