/*
 * Lazily created singleton that maps each data path string to the listeners subscribed to it, and
 * calls them when that path is published as modified. Listeners are held through weak references,
 * so a subscriber that is no longer strongly referenced elsewhere is not kept alive: it is skipped
 * and pruned at the next publish. Publish, subscribe and unsubscribe are all synchronized on the
 * instance, so callbacks run on the publishing thread while the lock is held.
 */
package com.norvofen.common.rtdb;

import com.norvofen.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DBEventRegistry {

	public static volatile DBEventRegistry s_dbEventRegistry;
	public static Object s_lock = new Object();

	/**
	 * The first check skips the lock once the instance exists; the field is volatile, so that check
	 * sees a fully built instance. The second check inside the lock keeps creation to one instance.
	 */
	public static DBEventRegistry getInstance() {
		if (s_dbEventRegistry != null)
			return s_dbEventRegistry;
		synchronized (s_lock) {
			if (s_dbEventRegistry == null)
				s_dbEventRegistry = new DBEventRegistry();
		}
		return s_dbEventRegistry;
	}

	/**
	 * Path keys must match exactly, and a path's list stays in the map after it empties.
	 */
	private ConcurrentHashMap<String, CopyOnWriteArrayList<WeakReference<DBEventListener>>> mListeners = new ConcurrentHashMap<>();

	private DBEventRegistry() {
	}


	/**
	 * Calls listeners in subscription order and collects cleared references during the pass,
	 * removing them afterwards so the list isn't changed while it is being walked.
	 */
	public synchronized void publishDataModified(String dataPath) {
		LogUtils.LOGD("EventRegistry", "Publishing For- " + dataPath);
		List<WeakReference<DBEventListener>> listeners = mListeners.get(dataPath);
		if (listeners == null) {
			// No One is Listening for the data path
			return;
		}
		LogUtils.LOGD("EventRegistry", "Listner Count=" + listeners.size());
		List<WeakReference<DBEventListener>> deadListerners = new ArrayList<WeakReference<DBEventListener>>();
		for (int i = 0; i < listeners.size(); i++) {
			WeakReference<DBEventListener> listenerRef = listeners.get(i);
			DBEventListener listener = listenerRef.get();
			if (listener != null) {
				LogUtils.LOGD("EventRegistry", "Invoking Data Modified");
				listener.onDataModified();
			} else {
				LogUtils.LOGD("EventRegistry", "No Listner Found.");
				//Dead Listener
				deadListerners.add(listenerRef);
			}
		}

		for (int i = 0; i < deadListerners.size(); i++) {
			listeners.remove(deadListerners.get(i));
		}
		LogUtils.LOGD("EventRegistry", "Listner Count=" + listeners.size());

	}


	public synchronized void subscribe(String dataPath, DBEventListener listener) {
		CopyOnWriteArrayList<WeakReference<DBEventListener>> listeners = mListeners.get(dataPath);
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<>();
			mListeners.put(dataPath, listeners);
		}
		// There is no duplicate check, so subscribing the same listener twice makes it fire twice
		// per publish.
		listeners.add(new WeakReference<DBEventListener>(listener));
		LogUtils.LOGD("EventRegistry", "Listner For " + dataPath + " Count =" + listeners.size()+" listner "+listeners.get(listeners.size()-1).get());
	}

	public synchronized void unsubscribe(String dataPath, DBEventListener listener) {
		List<WeakReference<DBEventListener>> listeners = mListeners.get(dataPath);
		if (listeners == null) {
			return;
		}
		// Only the first matching reference is removed, so one call undoes one subscription.
		WeakReference<DBEventListener> toRemove = null;
		for (int i = 0; i < listeners.size(); i++) {
			WeakReference<DBEventListener> listenerRef = listeners.get(i);
			DBEventListener l = listenerRef.get();
			if (listener.equals(l)) {
				toRemove = listenerRef;
				break;
			}
		}
		if (toRemove != null) {
			listeners.remove(toRemove);
		}

	}
}
