/*
 * Callback that DBEventRegistry invokes, with no arguments, when data at a path it subscribed to
 * is published as modified.
 */
package com.norvofen.common.rtdb;

public interface DBEventListener {

	public void onDataModified();
}
