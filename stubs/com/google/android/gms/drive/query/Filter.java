/*
 * Stand-in for com.google.android.gms.drive.query.Filter (Android Drive API): a condition on an
 * item of the local Drive store.
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.LocalDriveStore;

public interface Filter {
    boolean matches(LocalDriveStore.Item item);
}
