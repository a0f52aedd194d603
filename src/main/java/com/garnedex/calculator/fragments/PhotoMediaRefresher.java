/*
 * Background job that hands each picked path of a finished PhotoImportTask, with request 1234, to
 * the fragment's updateMediaStore; a null path list does nothing.
 */
package com.garnedex.calculator.fragments;

import java.util.ArrayList;

class PhotoMediaRefresher implements Runnable
{
    final PhotoImportTask importTask;

    PhotoMediaRefresher(PhotoImportTask task) {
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
