/*
 * Carries the entity kind to search for in a public field; setProperty and setKeys take a property
 * filter and a list of ids.
 */
package com.norvofen.common.cloud;

import java.util.List;

public class Query {
    public String kind;
    public void setProperty(String property, Object value){}
    public void setKeys(List<Long> ids){}
}
