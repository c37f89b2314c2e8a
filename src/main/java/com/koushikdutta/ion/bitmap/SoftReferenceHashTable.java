/*
 * Maps keys to values held through soft references, so the garbage collector may reclaim a value
 * under memory pressure; put, get and remove then report null exactly as for a key never stored.
 */
package com.koushikdutta.ion.bitmap;

import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class SoftReferenceHashTable<K,V> {
    Hashtable<K,SoftReference<V>> mTable = new Hashtable<K,SoftReference<V>>();
    public V put(K url, V bitmap) {
        final SoftReference<V> old = mTable.put(url, new SoftReference<V>(bitmap));
        return old == null ? null : old.get();
    }

    public V get(K url) {
        final SoftReference<V> val = mTable.get(url);
        final V ret = val == null ? null : val.get();
        // A key whose value was reclaimed is dropped here, so stale entries do not pile up in the
        // table.
        if (val != null && ret == null)
            mTable.remove(url);
        return ret;
    }

    public V remove(K key) {
        final SoftReference<V> v = mTable.remove(key);
        return v == null ? null : v.get();
    }

    public void clear() {
        mTable.clear();
    }
}
