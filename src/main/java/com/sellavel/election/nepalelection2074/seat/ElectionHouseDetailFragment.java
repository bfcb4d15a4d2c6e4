/*
 * Lists per-party results for the HOR seat type as a vertical list under a header, with ads and a
 * share action. onCreateView builds the list with a SeatDetailPartyAdapter preset to "HOR". Later,
 * onValueLoaded parses the JSON string it receives into a SeatTypeResult and hands it to the
 * adapter, which fills the header and the party rows. getKey names the HOR result data that the ad
 * base fragment works with, and onResume calls refreshDataIfRequired each time the fragment
 * resumes. onValueLoaded must not run before onCreateView, because the adapter is created there.
 */
package com.sellavel.election.nepalelection2074.seat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.util.UIUtils;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.SeatTypeResult;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;

public class ElectionHouseDetailFragment extends ElectionAdBaseFragment implements SharableGenerator {
    private RecyclerView mPartyList;
    private SeatDetailPartyAdapter mPartyAdapter;
    /**
     * Last result that parsed successfully; it keeps its previous value when a load parses to
     * null.
     */
    private SeatTypeResult mResult;

    public static ElectionHouseDetailFragment newInstance() {
        return newInstance(new Bundle());
    }

    public static ElectionHouseDetailFragment newInstance(Bundle args) {
        ElectionHouseDetailFragment fragment = new ElectionHouseDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AdConfig getAdConfig() {
        // The tracking name comes first, then the HOR-specific ad units, then the shared home
        // screen units.
        return new AdConfig(getFragmentTrackingName(),
                getString(R.string.ad_unit_election_hor_admob),
                getString(R.string.ad_unit_election_hor_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback));
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionHouseDetailFragment";
    }

    @Override
    protected String getKey() {
        return ElectionDetails.getKey("seats", "HOR", "result");
    }

    @Override
    public Sharable getSharableContent() {
        return ElectionDetails.generateGenericSharable("all-parties-status?seat=HOR")
                .setDescription("प्रतिनिधिसभामा सहभागी पार्टिबाट हालसम्म बिजयी तथा अग्रता लिइरहेको अपडेट");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_list, container, false);
        mPartyList = layout.findViewById(R.id.list);
        // The seat type starts as "HOR" and is replaced in onValueLoaded by the type carried in
        // the loaded data.
        mPartyAdapter = new SeatDetailPartyAdapter(R.layout.layout_election_v3_seat_party_hor);
        mPartyAdapter.setSeatType("HOR");
        // 8 dp is converted to pixels for the current screen density and applied to the left and
        // right only.
        int padding = UIUtils.dpToPx(getContext(), 8);
        mPartyList.setPadding(padding, 0, padding, 0);
        mPartyList.setAdapter(mPartyAdapter);
        // A vertical layout manager with horizontal scrolling switched off.
        mPartyList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String jsonValue) {
        // Gson returns null for null or empty JSON; in that case the method returns and the
        // adapter keeps its earlier data.
        SeatTypeResult seatTypeResult = new Gson().fromJson(jsonValue, SeatTypeResult.class);
        if (seatTypeResult == null) {
            return;
        }
        mResult = seatTypeResult;

        mPartyAdapter.setResult(mResult);
        // This runs after setResult because setSeatType refreshes the header, which then reads the
        // new result and picks its color by this seat type.
        mPartyAdapter.setSeatType(mResult.getSeatType());
        // The footer is added on the first successful load only, so later refreshes do not set it
        // again; before any data loads there is no footer.
        if(!mPartyAdapter.hasFooter()){
            mPartyAdapter.setFooterLayout(R.layout.layout_election_v3_coop_footer);
        }

    }
}
