/*
 * A bus event and cache record that pairs an option type with its dropdown options.
 * InquiryDataService posts it on the UI bus with type INQUIRY_COUNTRY or INQUIRY_REASON and also
 * stores it as Gson JSON. The field names become the JSON keys of that cached copy, so renaming
 * them stops earlier cached values from reading back into these fields.
 */
package com.norvofen.common.custom.deshpradesh;

import java.util.List;

public class InquiryDropDownOptionsAvailableEvent {
    public void setOptions(List<DropdownOption> options) {
        this.options = options;
    }

    public void setType(String type) {
        this.type = type;
    }

    private List<DropdownOption> options;
    private String type;

    public InquiryDropDownOptionsAvailableEvent(String type, List<DropdownOption> options) {
        this.type = type;
        this.options = options;
    }

    public List<DropdownOption> getOptions() {
        return options;
    }

    public String getType() {
        return type;
    }
}
