/*
 * Background job that hands each picked path of a finished VideoImportTask, with its request code,
 * to the fragment's updateMediaStore; a null path list does nothing.
 */
package com.garnedex.calculator.fragments;

import java.util.ArrayList;

class VideoMediaRefresher implements Runnable
{
    final VideoImportTask importTask;

    VideoMediaRefresher(VideoImportTask task) {
        importTask = task;
    }

    @Override
    public void run()
    {
        if (importTask.selectedPaths != null) {
            for (String s : (ArrayList<String>)importTask.selectedPaths) {
                importTask.fragment.updateMediaStore(s, importTask.requestCode);
            }
        }
    }
}
