/*
 * Lets the user pick a reason and a country from two spinners and shows the matching answer as
 * styled HTML in a WebView. Options come from InquiryDataService: values it already holds are
 * applied when the view is created, and later ones arrive as bus events. Both paths go through
 * fillUpSpinner, which replaces the spinner's adapter. The button sends the selected option ids to
 * the service, and the reply comes back as an answer event that fills the WebView and hides the
 * progress bar. Events arrive only while the fragment is resumed, between register and unregister
 * on the UI bus.
 */
package com.norvofen.common.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvofen.common.R;
import com.norvofen.common.custom.deshpradesh.DropdownOption;
import com.norvofen.common.custom.deshpradesh.InquiryAnswerAvailableEvent;
import com.norvofen.common.custom.deshpradesh.InquiryDataService;
import com.norvofen.common.custom.deshpradesh.InquiryDropDownOptionsAvailableEvent;
import com.norvofen.common.ui.widget.ViewDelegate;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.TextSizeUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DeshPradeshNeedyFragment extends HNewsFragment implements SwipeRefreshLayout.OnRefreshListener, ViewDelegate, TextSizeUtil.OnTextSizeChangedCallBack {

    private Spinner reasonSpinner;
    private Spinner countrySpinner;
    private WebView webView;
    private ProgressBar progress;
    private Button click;
    /**
     * Replaced by fillUpSpinner, so the click listener reads the current adapter at click time
     * rather than the empty one created in onCreateView.
     */
    private CustomAdapter reasonSpinnerAdapter;
    private CustomAdapter countrySpinnerAdapter;

    @Override
    public void onSizeChanged() {}
    @Override
    public boolean isReadyForPull() {
        return false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_desh_pradesh_needy, container, false);
        /*initialize views*/
        reasonSpinner = rootView.findViewById(R.id.reasonSpinner);
        // Starts with an empty list so the spinner has an adapter before any options are known.
        reasonSpinnerAdapter = new CustomAdapter(getActivity(), new ArrayList<DropdownOption>());
        reasonSpinner.setAdapter(reasonSpinnerAdapter);
        countrySpinner = rootView.findViewById(R.id.countrySpinner);
        countrySpinnerAdapter = new CustomAdapter(getActivity(), new ArrayList<DropdownOption>());
        countrySpinner.setAdapter(countrySpinnerAdapter);
        webView = rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        progress = rootView.findViewById(R.id.progress);
        click = rootView.findViewById(R.id.click);
        click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*the user has selected reason and country */
                int countrySelectedPosition = countrySpinner.getSelectedItemPosition();
                int reasonSelectedPostion = reasonSpinner.getSelectedItemPosition();
                // nothing selected yet, e.g. the options have not been loaded
                if (countrySelectedPosition < 0 || reasonSelectedPostion < 0) {
                    return;
                }
                // The option is looked up through the adapter's own list, which getItem reads
                // directly.
                DropdownOption country = countrySpinnerAdapter.getItem(countrySelectedPosition);
                DropdownOption reason = reasonSpinnerAdapter.getItem(reasonSelectedPostion);
                /*get results for selected reason and country*/
                progress.setVisibility(View.VISIBLE);
                // Only starts the request; the answer is delivered later to
                // onInquiryAnswerAvailable, which hides the progress bar again.
                InquiryDataService.getInstance().getInquiryAnswer(reason.getId(), country.getId());
            }
        });
        // Options the service already holds are applied right away. Null means none yet, and they
        // are then filled by onInquiryDropDownAvailable if the event arrives while the fragment is
        // registered.
        InquiryDropDownOptionsAvailableEvent inquiryReasons = InquiryDataService.getInstance().getInquiryReasons();
        if (inquiryReasons != null) {
            fillUpSpinner(inquiryReasons);
        }
        InquiryDropDownOptionsAvailableEvent inquiryCountries = InquiryDataService.getInstance().getInquiryCountries();
        if (inquiryCountries != null) {
            fillUpSpinner(inquiryCountries);
        }
        return rootView;
    }
    private void fillUpSpinner(InquiryDropDownOptionsAvailableEvent event) {
        // The event type picks the spinner and any other type is ignored. A new adapter is set
        // instead of the old one being updated, so the selection goes back to the first option.
        if (event.getType().equals("inquiry-reason")) {
            reasonSpinnerAdapter = new CustomAdapter(getActivity(), event.getOptions());
            reasonSpinner.setAdapter(reasonSpinnerAdapter);
        } else if (event.getType().equals("inquiry-country")) {
            countrySpinnerAdapter = new CustomAdapter(getActivity(), event.getOptions());
            countrySpinner.setAdapter(countrySpinnerAdapter);
        }
    }
    @Subscribe
    public void onInquiryDropDownAvailable(InquiryDropDownOptionsAvailableEvent event) {
        fillUpSpinner(event);
    }
    @Subscribe
    public void onInquiryAnswerAvailable(InquiryAnswerAvailableEvent event) {
        // Both title and content must be non-empty; otherwise a fixed "Not available" message is
        // shown.
        if (!TextUtils.isEmpty(event.getTitle()) && !TextUtils.isEmpty(event.getContent())) {
            // The inline CSS styles the tables in the content. The title is HTML-escaped, while
            // the content is inserted as markup so that its tables render with these rules.
            webView.loadDataWithBaseURL("", "<style>" + "table {\n" + "    font-size: 11px;\n" + "    margin: 15px 0 25px 0;\n" + "    width: 100%;\n" + "    text-align: left;\n" + "    border-collapse: collapse;\n" + "    border: 0px solid #bdbcbd;\n" + "    float: left;\n" + "    text-transform: none;\n" + "}\n" + "table.boxtable {\n" + "    width: 500px;\n" + "}\n" + "table img {\n" + "    vertical-align: middle;\n" + "}\n" + "table a {\n" + "    font-weight: normal;\n" + "    color: #666;\n" + "}\n" + "table a:hover {\n" + "    color: #3195c9;\n" + "    text-decoration: none;\n" + "}\n" + "table th {\n" + "    font-weight: bold;\n" + "    padding: 8px 10px;\n" + "    background: #034da2;\n" + "    color: #fff;\n" + "    border-bottom: 1px solid #d8dada;\n" + "    text-align: left;\n" + "    font-size: 11px;\n" + "    margin: 0;\n" + "}\n" + "table td {\n" + "    padding: 10px;\n" + "    background-color: #f6f6f6;\n" + "    border-bottom: 1px solid #d8dada;\n" + "    color: #666;\n" + "    margin: 0;\n" + "}\n" + "table td.reg {\n" + "    width: 530px;\n" + "}\n" + "table tr:hover td {\n" + "    background-color: #fffefe;\n" + "    color: #3195c9;\n" + "}\n" + "table .odd {\n" + "    background-color: #ebeaea;\n" + "}" + "</style>" + "<b>" + TextUtils.htmlEncode(event.getTitle()) + "</b>" + "<br/>" + event.getContent(), "text/html", "UTF-8", "");
        } else {
            webView.loadDataWithBaseURL("", "<b>Not available</b>", "text/html", "UTF-8", "");
        }
        // Runs in both branches, ending the progress that the button click started.
        progress.setVisibility(View.GONE);
    }
    @Override
    public void onRefresh() {}
    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause ties event delivery to the resumed state,
        // so events posted while paused are not delivered to this fragment.
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUIBusInstance().unregister(this);
    }
    /**
     * Renders each DropdownOption by its value and uses its own items list for both lookup and
     * views.
     */
    public class CustomAdapter extends ArrayAdapter<DropdownOption> {
        private Activity activity;
        private List<DropdownOption> items;
        public CustomAdapter(Activity a, List<DropdownOption> items) {
            // The layout passed to the superclass is not used by getView or getDropDownView, since
            // both go through getCustomView.
            super(a, android.R.layout.simple_list_item_1, items);
            this.items = items;
            activity = a;
        }
        /*as per position of item and convertView*/
        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled view when one is given; otherwise it inflates a one-line item,
            // for both the closed spinner and its dropdown.
            if (v == null) {
                v = activity.getLayoutInflater().inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            DropdownOption item = items.get(position);
            TextView text = v.findViewById(android.R.id.text1);
            text.setText(item.getValue());
            return v;
        }
        @Override
        public DropdownOption getItem(int position) {
            // Reads the adapter's own list, so a position of -1 or past the end throws; this is
            // why the click listener rejects negative positions first.
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }
        public void setItems(List<DropdownOption> items) {
            this.items = items;
        }
    }
}
