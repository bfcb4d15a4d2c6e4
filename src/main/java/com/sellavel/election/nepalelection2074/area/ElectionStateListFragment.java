/*
 * Shows every state in a list and offers a spinner that jumps straight to one state. Data arrives
 * as JSON through onValueLoaded under the key from getKey. It is parsed with Gson, handed
 * unfiltered to ElectionStateListAdapter, and used to rebuild the spinner. Selecting a spinner
 * entry or tapping a row opens the same "districts?state=" deep link. The fragment also supplies
 * its ad configuration and share content.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.util.LanguageUtility;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.ElectionSpinnerBaseFragment;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;
import com.sellavel.election.nepalelection2074.models.State;
import com.sellavel.election.nepalelection2074.models.StateResult;

public class ElectionStateListFragment extends ElectionSpinnerBaseFragment implements SharableGenerator {
    private RecyclerView mStateList;
    private ElectionStateListAdapter mStateListAdapter;
    private StateResult mResult;
    private String mHeaderName;

    public static ElectionStateListFragment newInstance() {
        return newInstance(new Bundle());
    }

    public static ElectionStateListFragment newInstance(Bundle args) {
        ElectionStateListFragment fragment = new ElectionStateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_list, container, false);
        mStateList = rootView.findViewById(R.id.list);
        mStateListAdapter = new ElectionStateListAdapter();
        mStateList.setAdapter(mStateListAdapter);
        mStateList.setLayoutManager(new LinearLayoutManager(getContext()));

        mHeaderName = LanguageUtility.getLocalizedString(getContext(), "en:State,ne:प्रदेश");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String dataJson) {
        StateResult result = new Gson().fromJson(dataJson, StateResult.class);
        if (result == null) {
            return;
        }
        mResult = result;
        mStateListAdapter.setStates(mResult.getStates());
        // Loads can repeat, so the footer is attached only once.
        if (!mStateListAdapter.hasFooter()) {
            mStateListAdapter.setFooterLayout(R.layout.layout_election_v3_coop_footer);
        }
        createHeaderSpinner();
    }

    /**
     * Clearing before adding keeps reloads from duplicating entries. Each entry's value is the
     * state id as a string, and its label is the name in the current language.
     */
    protected void createHeaderSpinner() {
        createSpinner(mHeaderName);
        clearSpinnerData(mHeaderName);
        String locale = LanguageUtility.getCurrentLanguage(getContext());
        for (State state : mResult.getStates()) {
            addSpinnerData(mHeaderName, String.valueOf(state.getId()), "ne".equalsIgnoreCase(locale) ? state.getNepaliName() : state.getEnglishName());
        }
        setupSpinner(mHeaderName);
    }

    @Override
    protected void onSpinnerItemClicked(Context context, String filterName, String value) {
        openStateDetail(context, Long.valueOf(value));
    }

    /**
     * For state id 3 this opens "districts?state=3", the same path the adapter uses for row taps.
     */
    private void openStateDetail(Context context, long stateId) {
        ElectionDetails.startDeepLinkEvent(context, "districts?state=" + stateId);
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionStateListFragment";
    }

    @Override
    public AdConfig getAdConfig() {
        return new AdConfig(getFragmentTrackingName(),
                getString(R.string.ad_unit_election_home_admob),
                getString(R.string.ad_unit_election_home_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback));
    }

    @Override
    public Sharable getSharableContent() {
        return ElectionDetails.generateGenericSharable("all-pradesh").setDescription("७ वटै प्रदेशको छुट्टाछुट्टै नतिजा, कूल सिट तथा जिल्लाहरू");
    }

    @Override
    protected String getKey() {
        // Key under which the base class loads the states JSON.
        return ElectionDetails.getKey("states");
    }
}
