/*
 * Stand-in for com.google.android.gms.drive.MetadataBuffer (Android Drive API): the result of a
 * listing or query of the local Drive store.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Releasable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata>, Releasable {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    @Override
    public Iterator<Metadata> iterator() {
        return items.iterator();
    }

    @Override
    public void release() {
        items.clear();
    }
}
