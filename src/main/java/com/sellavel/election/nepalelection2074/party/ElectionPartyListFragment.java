/*
 * Lists every party with its results and offers a header spinner for jumping to a single party.
 * refreshDataIfRequired runs on every resume, and onValueLoaded parses the delivered JSON into a
 * PartyResult, gives the parties to the adapter, adds the coop footer once and rebuilds the
 * spinner from the same data. Choosing a spinner entry opens that party's detail through the deep
 * link "parties?party=<id>". The fragment also supplies share content and its ad configuration.
 */
package com.sellavel.election.nepalelection2074.party;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.util.LanguageUtility;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.ElectionSpinnerBaseFragment;
import com.sellavel.election.nepalelection2074.models.Party;
import com.sellavel.election.nepalelection2074.models.PartyResult;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;

public class ElectionPartyListFragment extends ElectionSpinnerBaseFragment implements SharableGenerator {
    /**
     * Holds the last result that parsed to non-null. createHeaderSpinner reads its party list.
     */
    private PartyResult mResult;

    private RecyclerView mPartyList;
    private ElectionPartyListAdapter mPartyListAdapter;

    /**
     * Localized label that also serves as the spinner's identifier in every spinner call.
     */
    private String mHeaderName;

    public static ElectionPartyListFragment newInstance() {
        return newInstance(new Bundle());
    }

    public static ElectionPartyListFragment newInstance(Bundle args) {
        ElectionPartyListFragment fragment = new ElectionPartyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_list, container, false);
        mPartyList = view.findViewById(R.id.list);
        mPartyListAdapter = new ElectionPartyListAdapter();
        mPartyList.setAdapter(mPartyListAdapter);
        mPartyList.setLayoutManager(new LinearLayoutManager(getContext()));

        mHeaderName = LanguageUtility.getLocalizedString(getContext(), "en:Party,ne:राजनीतिक दल");

        return view;
    }

    @Override
    protected String getKey() {
        // This is the same all-parties key that the party detail screen reads to fill its own
        // spinner.
        return ElectionDetails.getKey("parties", "result");
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionPartyListFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String value) {
        // Null JSON or empty JSON parses to null, which leaves the list and the spinner unchanged.
        PartyResult details = new Gson().fromJson(value, PartyResult.class);
        if (details == null) {
            return;
        }
        this.mResult = details;
        mPartyListAdapter.setParties(mResult.getParties());

        // Checking for a footer first means repeated loads set the footer layout only once.
        if (!mPartyListAdapter.hasFooter())
            mPartyListAdapter.setFooterLayout(R.layout.layout_election_v3_coop_footer);

        createHeaderSpinner();
    }

    @Override
    protected void onSpinnerItemClicked(Context context, String type, String value) {
        // The value is the party id string stored by createHeaderSpinner. A non-numeric value
        // makes Long.valueOf throw.
        openPartyDetail(context, Long.valueOf(value));
    }

    private void openPartyDetail(Context context, long partyId) {
        ElectionDetails.startDeepLinkEvent(context, "parties?party=" + partyId);
    }

    @Override
    public Sharable getSharableContent() {
        // Unlike the detail screen, this share content does not depend on loaded data, so it is
        // never null here.
        return ElectionDetails.generateGenericSharable("all-parties")
                .setDescription("चुनावमा सहभागी सम्पूर्ण दलहरू, साथमा हालसम्म विजयी भएका तथा अग्रता लिइरहेको अपडेटहरू");
    }

    /**
     * Runs synchronously on the already parsed mResult, so it must only be called after mResult is
     * set. The spinner is cleared before each fill so that entries are not duplicated, and entry
     * names follow the current language: "ne" selects Nepali names and any other language selects
     * English.
     */
    protected void createHeaderSpinner() {

        createSpinner(mHeaderName);
        clearSpinnerData(mHeaderName);
        String currentLanguage = LanguageUtility.getCurrentLanguage(getContext());

        for (Party party : mResult.getParties()) {
            addSpinnerData(mHeaderName,
                    String.valueOf(party.getId()),
                    "ne".equalsIgnoreCase(currentLanguage) ? party.getNepaliName() : party.getEnglishName());
        }

        setupSpinner(mHeaderName);
    }

    @Override
    public AdConfig getAdConfig() {
        // Builds the ad configuration from the tracking name and four ad unit string resources.
        return new AdConfig(getFragmentTrackingName(),
                getString(R.string.ad_unit_election_home_admob),
                getString(R.string.ad_unit_election_home_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback));
    }
}
