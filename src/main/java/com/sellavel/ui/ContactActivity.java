/*
 * Hosts ContactFragment in the main content area. The fragment names one key and its value class,
 * and when that value arrives it builds the screen in code: an optional header image, then for
 * each section a bold title followed by one linkified line per contact. The list is emptied first,
 * so each delivery redraws it instead of appending.
 */
package com.sellavel.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.ui.fragment.KeyValueSupportFragment;
import com.norvofen.common.util.ImageURLGenerator;
import com.sellavel.R;
import com.sellavel.entity.ContactCollection;
import com.squareup.picasso.Picasso;

/**
 * "Contact us": the station's picture and its contacts by section, from the key-value store.
 */
public class ContactActivity extends HPBaseActivity {
    public static final String KEY_CONTACT = "ujyaalo_contact";

    @Override
    protected int getSelfNavigationItemID() {
        return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_CONTACT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radioprograms);
        // Added only on first creation; after recreation the restored fragment stays and no second
        // copy is added.
        if (null == savedInstanceState) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_content, new ContactFragment());
            transaction.commit();
        }
        // Passing 0 for both animations turns off the transition into this screen.
        overridePendingTransition(0, 0);
    }

    /**
     * Shows the ContactCollection stored under KEY_CONTACT: each section's title, then its contacts,
     * whose phone numbers, mail addresses and web links can be tapped.
     */
    public static class ContactFragment extends KeyValueSupportFragment {
        private ImageView mImage;
        private LinearLayout mList;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_contact, container, false);
            mImage = view.findViewById(R.id.contact_image);
            mList = view.findViewById(R.id.contact_list);
            return view;
        }

        /**
         * The keys and value classes are matched by index, so the value under KEY_CONTACT is read
         * as a ContactCollection.
         */
        @Override
        public String[] getKeys() {
            return new String[]{KEY_CONTACT};
        }

        @Override
        public Class[] getValueClassTypes() {
            return new Class[]{ContactCollection.class};
        }

        @Override
        public void OnKeyValueDataLoaded(String key, Object data) {
            // The cast relies on that index pairing of key and class.
            ContactCollection collection = (ContactCollection) data;
            // A null or empty imageURL hides the image view rather than leaving an earlier picture
            // showing.
            if (!TextUtils.isEmpty(collection.imageURL)) {
                mImage.setVisibility(View.VISIBLE);
                // The stored URL goes through ImageURLGenerator with the sizes given here before
                // Picasso loads it into the view.
                Picasso.with(getActivity()).load(ImageURLGenerator.getImageURL(collection.imageURL, 360, 0)).into(mImage);
            } else {
                mImage.setVisibility(View.GONE);
            }
            // Old rows are removed first, so a later delivery of the data replaces the list
            // instead of adding to it.
            mList.removeAllViews();
            for (ContactCollection.Section section : collection.items) {
                TextView title = new TextView(getActivity());
                title.setText(section.title);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setTextSize(18);
                title.setPadding(0, 24, 0, 8);
                mList.addView(title);
                for (ContactCollection.Contact contact : section.contacts) {
                    TextView line = new TextView(getActivity());
                    line.setText(contact.content);
                    line.setTextSize(16);
                    // Linkify runs after setText because it scans the text already in the view.
                    Linkify.addLinks(line, Linkify.ALL);
                    mList.addView(line);
                }
            }
        }
    }
}
