/*
 * Stand-in for com.google.android.gms.drive.query.Filters (Android Drive API).
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.LocalDriveStore;

public final class Filters {
    private Filters() {
    }

    public static <T> Filter eq(final SearchableField<T> field, final T value) {
        return new Filter() {
            @Override
            public boolean matches(LocalDriveStore.Item item) {
                T actual = field.valueOf(item);
                return value == null ? actual == null : value.equals(actual);
            }
        };
    }
}
