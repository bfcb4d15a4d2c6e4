/*
 * Receives either a list of results or the error that stopped them.
 */
package com.norvofen.common.rtdb;

import java.util.List;

public interface Callback<T>{
    public void success(List<T> response);
    public void failure(Throwable e);
}
