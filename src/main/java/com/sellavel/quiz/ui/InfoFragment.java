/*
 * Contact form that pre-fills from a given Contact, checks the entered name, phone, email and
 * country, and hands a new Contact to the host activity when it implements QuizInterface. The
 * country comes from a popup built from a string array resource, and mSelectedCountry stores the
 * chosen index into that array. onCreate must load the array before onCreateView, which looks up
 * the pre-filled country in it. Any failed check shows field errors or a toast and stops the
 * submit; the form saves nothing itself.
 */
package com.sellavel.quiz.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.norvofen.common.util.LogUtils;
import com.sellavel.R;
import com.sellavel.quiz.model.Contact;
import com.sellavel.quiz.model.QuizInterface;

public class InfoFragment extends Fragment {
    private static final String TAG = "InfoFragment";
    private String[] mCountryList;
    /**
     * Pre-fill source; set by newInstance rather than the argument bundle, so after recreation it
     * only comes back through onSaveInstanceState.
     */
    private Contact mContact;

    private EditText mName;
    private EditText mPhone;
    private EditText mEmail;
    private TextView mCountry;
    /**
     * -1 means no country chosen; otherwise an index into mCountryList.
     */
    private int mSelectedCountry = -1;
    private View mSubmit;
    private View mDisclaimer;

    /**
     * Case-insensitive linear search returning the first matching index, or -1; a null name also
     * gives -1, since equalsIgnoreCase returns false for null.
     */
    private int getCountryPosition(String countryName) {
        for (int i = 0; i < mCountryList.length; i++) {
            if (mCountryList[i].equalsIgnoreCase(countryName)) {
                return i;
            }
        }
        return -1;
    }

    public static InfoFragment newInstance(Contact contact) {
        Bundle args = new Bundle();
        InfoFragment fragment = new InfoFragment();
        fragment.mContact = contact;
        fragment.setArguments(args);
        return fragment;
    }

    private void setupListeners() {
        TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.LOGD(TAG, "Action id: " + actionId);
                // Compares actionId against the value of the fields' imeActionId; returning true
                // consumes the action and keeps the keyboard from taking its default step.
                return (actionId == getResources().getInteger(R.integer.id_ime_action))
                        && (v.getId() == mName.getId()
                        || v.getId() == mName.getId()
                        || v.getId() == mPhone.getId()
                        || v.getId() == mEmail.getId());
            }
        };

        mName.setOnEditorActionListener(actionListener);
        mPhone.setOnEditorActionListener(actionListener);
        mEmail.setOnEditorActionListener(actionListener);

        mCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPopup();
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        mDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDisclaimerDialog();
            }
        });
    }

    private void showCountryPopup() {
        // show country popup menu
        PopupMenu countrySelector = new PopupMenu(getContext(), mCountry);
        for (String country : mCountryList) {
            countrySelector.getMenu().add(country);
        }

        countrySelector.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // Titles come from mCountryList, so this maps the pick back to its index; with
                // duplicate entries the first index wins.
                mSelectedCountry = getCountryPosition(title);
                mCountry.setText(title);
                return true;
            }
        });

        countrySelector.show();
    }

    private void showDisclaimerDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Disclaimer");
        dialog.setMessage(R.string.disclaimer);
        dialog.setPositiveButton("Ok", null);
        dialog.show();
    }

    private void submitForm() {
        // get field values
        String name = mName.getText().toString();
        String phone = mPhone.getText().toString();
        String email = mEmail.getText().toString();

        // validate fields
        boolean isNameValid = validateName(name);
        boolean isPhoneValid = validatePhone(phone);
        boolean isEmailValid = validateEmail(email);
        // All four checks run before any early return so every invalid field is flagged in one
        // pass.
        boolean isCountrySelected = validateCountry();

        if (!isNameValid) {
            mName.setError("Please check your name");
        }

        if (!isPhoneValid) {
            mPhone.setError("Please check your phone number");
        }

        if (!isEmailValid) {
            mEmail.setError("Please check your email address");
        }

        if (!isCountrySelected) {
            Toast.makeText(getContext(), "Please select a country from list", Toast.LENGTH_SHORT).show();
        }

        if (!isNameValid || !isPhoneValid || !isEmailValid || !isCountrySelected) {
            return;
        }

        // Create contact Object
        Contact contact = new Contact();
        contact.name = name;
        contact.phoneNumber = phone;
        contact.email = email;
        // validateCountry passed above, so mSelectedCountry lies within the array here; address is
        // not collected and stays null.
        contact.country = mCountryList[mSelectedCountry];

        // If the host activity does not implement QuizInterface the contact is dropped without
        // notice.
        if (getActivity() instanceof QuizInterface) {
            LogUtils.LOGD(TAG, "Sending filled form to parent");
            ((QuizInterface) getActivity()).onContactInfoReceived(contact);
        }
    }

    private boolean validateAddress(String address) {
        return !address.isEmpty();
    }

    /**
     * An unmatched or missing country leaves -1 and fails here.
     */
    private boolean validateCountry() {
        return mSelectedCountry != -1 && mSelectedCountry < mCountryList.length;
    }

    private boolean validateEmail(String email) {
        return email.matches("^.*@.*\\.[\\w-]+$");
    }

    private boolean validateName(String name) {
        return !name.isEmpty();
    }

    private boolean validatePhone(String phone) {
        // Length must be 9 or 10, and a letter followed by at least one more character fails the
        // regex, e.g. 12345abc9 fails while 123456789 passes.
        return !phone.matches(".*[a-zA-Z]+.") && (phone.length() == 9 || phone.length() == 10);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reattaches the same listeners to the existing views; relies on onCreateView having
        // assigned them, otherwise the view fields are null.
        super.onConfigurationChanged(newConfig);
        setupListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A recreated fragment never gets the contact from newInstance, so the saved copy is
            // its only pre-fill source.
            mContact = savedInstanceState.getParcelable("contact");
        }
        // getting country list from resources
        mCountryList = getContext().getResources().getStringArray(R.array.country_list);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_submit_test, container, false);
        // Name, Phone and email
        mName = rootView.findViewById(R.id.name);
        mPhone = rootView.findViewById(R.id.phone);
        mEmail = rootView.findViewById(R.id.email);
        mCountry = rootView.findViewById(R.id.country);
        mDisclaimer = rootView.findViewById(R.id.disclaimer);

        // set field values if a contact was given
        if (mContact != null) {
            mName.setText(mContact.name);
            mPhone.setText(mContact.phoneNumber);
            mEmail.setText(mContact.email);
            // An unknown or null country keeps -1 and leaves the label as laid out, so submitting
            // will ask for a country.
            mSelectedCountry = getCountryPosition(mContact.country);
            if (mSelectedCountry != -1) {
                mCountry.setText(mContact.country);
            }
        }

        // Submit button
        mSubmit = rootView.findViewById(R.id.submit);

        // Must follow every findViewById, including mSubmit, because setupListeners dereferences
        // all those fields.
        setupListeners();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the pre-fill contact, not the current input or the chosen country index.
        outState.putParcelable("contact", mContact);
        super.onSaveInstanceState(outState);
    }
}
