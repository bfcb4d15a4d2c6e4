/*
 * Carries a single public string value and has no behaviour.
 */
package com.norvofen.common.rtdb;

public class PostData {

    public String value;
}
