/*
 * Lists per-party results for the SA seat type, with ads and a share action. onCreateView sets up
 * a list backed by a SeatDetailPartyAdapter preset to "SA". onValueLoaded later parses the JSON it
 * receives into a SeatTypeResult and passes it to the adapter for the header and the party rows.
 * getKey names the SA result data used by the ad base fragment, and onResume calls
 * refreshDataIfRequired each time the fragment resumes. Because the adapter is created in
 * onCreateView, onValueLoaded must not run before it.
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

public class ElectionStateDetailFragment extends ElectionAdBaseFragment implements SharableGenerator {
    private RecyclerView mPartyList;
    private SeatDetailPartyAdapter mPartyAdapter;
    private SeatTypeResult mResult;

    public static ElectionStateDetailFragment newInstance() {
        return newInstance(new Bundle());
    }

    public static ElectionStateDetailFragment newInstance(Bundle args) {
        ElectionStateDetailFragment fragment = new ElectionStateDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AdConfig getAdConfig() {
        // The SA-specific ad units come first, followed by the shared home screen units.
        return new AdConfig(getFragmentTrackingName(),
                getString(R.string.ad_unit_election_sa_admob),
                getString(R.string.ad_unit_election_sa_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback));
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionStateDetailFragment";
    }

    @Override
    protected String getKey() {
        // Same key shape as the HOR page with "SA" in the middle, so each page has its own key.
        return ElectionDetails.getKey("seats", "SA", "result");
    }

    @Override
    public Sharable getSharableContent() {
        return ElectionDetails.generateGenericSharable("all-parties-status?seat=SA")
                .setDescription("प्रदेशसभामा सहभागी पार्टिबाट हालसम्म बिजयी तथा अग्रता लिइरहेको अपडेट");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_list, container, false);
        mPartyList = layout.findViewById(R.id.list);
        // The SA row layout and seat type are set up front; the seat type is then replaced by the
        // one in the loaded data.
        mPartyAdapter = new SeatDetailPartyAdapter(R.layout.layout_election_v3_seat_party_sa);
        mPartyAdapter.setSeatType("SA");
        int padding = UIUtils.dpToPx(getContext(), 8);
        // Horizontal padding of 8 dp converted to pixels; the top and bottom stay at zero.
        mPartyList.setPadding(padding, 0, padding, 0);
        mPartyList.setAdapter(mPartyAdapter);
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
        // A null parse, which Gson returns for null or empty input, leaves mResult and the adapter
        // as they were.
        SeatTypeResult seatTypeResult = new Gson().fromJson(jsonValue, SeatTypeResult.class);
        if (seatTypeResult == null) {
            return;
        }
        mResult = seatTypeResult;

        mPartyAdapter.setResult(mResult);
        // This comes after setResult so the header refresh it triggers sees the new result; no
        // footer is added on this page.
        mPartyAdapter.setSeatType(mResult.getSeatType());
    }
}
