package com.norvofen.common.sync;

/**
 * Contract for screens that show key-value data and may trigger its remote sync.
 */
public interface KeyValueSupportCallback {
    /**
     * Data from keyvalue database loaded.  This method is responsible to render the 'data' in view.
     */
    void OnKeyValueDataLoaded(String requestId, Object data);

    /**
     * Called when key value db doesn't have any record.
     */
    void OnEmptyData(String requestId);

    /**
     * Whether the given key-value database key is remote syncable.
     */
    boolean isKeyRemoteSyncable(String key);

    /**
     * This key is used in case  if there are multiple keys and we want to keep one of the key perform some operation
     */
    String getPrimaryDataKey();

    /**
     * List of keys handled by this callback.
     */
    String[] getKeys();

    /**
     * Provide list of class type with the same order of {@link KeyValueSupportCallback#getKeys()}
     */
    Class[] getValueClassTypes();

}
