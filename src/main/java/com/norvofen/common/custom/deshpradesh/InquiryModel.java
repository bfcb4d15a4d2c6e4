/*
 * Gson target for an options response. Each entry in items is a string map, which
 * InquiryDataService reads for an "id" key plus a "country" or "reason" key. The field names must
 * match the JSON keys, which is why previous_href and next_href keep their underscores;
 * InquiryDataService does not read those two fields.
 */
package com.norvofen.common.custom.deshpradesh;

import java.util.List;
import java.util.Map;

public class InquiryModel {
    List<Map<String, String>> items;
    String previous_href;
    String next_href;

    public List<Map<String, String>> getItems() {
        return items;
    }

    public String getNext_href() {
        return next_href;
    }

    public String getPrevious_href() {
        return previous_href;
    }

    public void setItems(List<Map<String, String>> items) {
        this.items = items;
    }

    public void setNext_href(String next_href) {
        this.next_href = next_href;
    }

    public void setPrevious_href(String previous_href) {
        this.previous_href = previous_href;
    }
}
