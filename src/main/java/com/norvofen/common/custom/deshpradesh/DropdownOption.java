package com.norvofen.common.custom.deshpradesh;

/**
 * One entry of a reason or country dropdown: the server's id and the text shown. Cached as JSON
 * inside InquiryDropDownOptionsAvailableEvent.
 */
public class DropdownOption {
    /**
     * A mutable bean with the implicit no-argument constructor, so it can be rebuilt from the
     * cached JSON.
     */
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
