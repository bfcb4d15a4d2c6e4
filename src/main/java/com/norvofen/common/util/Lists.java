/*
 * Collection helpers for copying a SparseArray, building presized ArrayLists and splitting
 * strings.
 */
package com.norvofen.common.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

public class Lists {
    /**
     * Copies keys and value references only; the values stay shared with source.
     */
    public static <E> SparseArray<E> cloneSparseArray(SparseArray<E> source) {
        SparseArray<E> sa = new SparseArray();
        for (int i = 0; i < source.size(); i++) {
            sa.put(source.keyAt(i), source.valueAt(i));
        }
        return sa;
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList();
    }

    public static <E> ArrayList<E> newArrayList(E... elements) {
        // Capacity is 5 plus 110% of the element count, e.g. 20 elements gives 5 + 22 = 27.
        ArrayList<E> a = new ArrayList<E>(5 + elements.length * 110 / 100);
        Collections.addAll(a, elements);
        return a;
    }

    public static String[] toArray(String value, String delimiter) {
        if (value != null) {
            // delimiter is a regular expression.
            return value.split(delimiter);
        }
        return new String[0];
    }
}
