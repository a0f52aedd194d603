/*
 * Stand-in for com.google.android.gms.drive.query.SearchableField (Android Drive API): the
 * fields of an item that a query can compare.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.LocalDriveStore;

public abstract class SearchableField<T> {

    public static final SearchableField<String> TITLE = new SearchableField<String>() {
        @Override
        String valueOf(LocalDriveStore.Item item) {
            return item.name;
        }
    };

    abstract T valueOf(LocalDriveStore.Item item);
}
