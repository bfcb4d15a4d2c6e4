/*
 * Shows one party's results for one seat type in a vertical list, with banner ad units chosen by
 * that seat type. The party id and seat type are read from the argument bundle; they build the key
 * returned by getKey and configure the list adapter. Each resume asks the base class to refresh if
 * required. JSON text then arrives in onValueLoaded, is parsed into a PartyResult and handed to
 * the adapter.
 */
package com.sellavel.election.nepalelection2074.candidate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.util.LogUtils;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.PartyResult;
import com.sellavel.election.nepalelection2074.party.PartyDetailListAdapter;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;

public class ElectionPartyCandidateListFragment extends ElectionAdBaseFragment {
    private static final String TAG = "ElectionDistrictCandidateListFragment";
    private RecyclerView mAreaBasedResultList;
    private PartyDetailListAdapter mAdapter;
    private PartyResult mResult;

    /**
     * Falls back to 0 when the bundle has no "party" entry, so a missing id still yields a key
     * instead of an error.
     */
    private long getPartyId() {
        return getArguments().getLong("party", 0);
    }

    /**
     * Defaults to "HOR"; any value other than "SA" also selects the HOR ad units in getAdConfig.
     */
    private String getSeatType() {
        return getArguments().getString("seat", "HOR");
    }

    public static ElectionPartyCandidateListFragment newInstance(Bundle args) {
        ElectionPartyCandidateListFragment fragment = new ElectionPartyCandidateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AdConfig getAdConfig() {
        // Only the first two ad units depend on the seat type: "SA" picks the SA units, every
        // other value the HOR units, and the last two units are the same in both branches.
        if ("SA".equals(getSeatType())) {
            return new AdConfig(
                    getFragmentTrackingName(),
                    this.getString(R.string.ad_unit_election_sa_admob),
                    this.getString(R.string.ad_unit_election_sa_fb),
                    this.getString(R.string.ad_unit_home_screen_mopub),
                    this.getString(R.string.ad_unit_home_screen_admob_fallback));
        } else {
            return new AdConfig(
                    getFragmentTrackingName(),
                    this.getString(R.string.ad_unit_election_hor_admob),
                    this.getString(R.string.ad_unit_election_hor_fb),
                    this.getString(R.string.ad_unit_home_screen_mopub),
                    this.getString(R.string.ad_unit_home_screen_admob_fallback));
        }
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionPartyCandidateListFragment";
    }

    @Override
    protected String getKey() {
        // Party id and seat type are both part of the key, so each party and seat-type pair gets
        // its own key; for example party 5 with "SA" differs from party 5 with "HOR".
        return ElectionDetails.getKey("parties", getPartyId(), getSeatType(), "result");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwipeRefreshLayout view = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_election_v3_list, container, false);
        // Disabling the SwipeRefreshLayout turns off pull-to-refresh on this screen; updates come
        // only through refreshDataIfRequired on resume.
        view.setEnabled(false);
        mAreaBasedResultList = view.findViewById(R.id.list);
        // The adapter is created with the seat type, so it is fixed for this view and must agree
        // with the key used to load data.
        mAdapter = new PartyDetailListAdapter(getSeatType());
        mAreaBasedResultList.setAdapter(mAdapter);
        // The layout manager refuses horizontal scrolling, so the list only scrolls vertically.
        mAreaBasedResultList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String data) {
        LogUtils.LOGD(TAG, data);
        // If parsing yields null, the method returns early and the previous mResult and adapter
        // contents stay shown.
        PartyResult result = new Gson().fromJson(data, PartyResult.class);
        if (result == null) {
            return;
        }
        mResult = result;
        mAdapter.setParty(mResult);
        // The footer check keeps repeated loads from setting the footer layout again.
        if (!mAdapter.hasFooter()) {
            mAdapter.setFooterLayout(R.layout.layout_election_v3_coop_footer);
        }
    }
}
