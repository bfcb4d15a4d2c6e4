/*
 * Declares one callback, reloadData, for objects that can be told to reload.
 */
package com.norvofen.common.ui.activity;

public interface Reloadable {
    public void reloadData();
}
