/*
 * Contact data: an image URL plus titled sections of typed entries; both lists start empty, not
 * null.
 */
package com.sellavel.entity;

import java.util.ArrayList;
import java.util.List;

public class ContactCollection {
    public String imageURL;

    public List<Section> items = new ArrayList<>();

    public static class Section {
        public String title;

        public List<Contact> contacts = new ArrayList<>();
    }

    public static class Contact {
        public String type;
        public String content;
    }
}
