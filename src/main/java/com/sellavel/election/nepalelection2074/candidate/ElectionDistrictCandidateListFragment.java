/*
 * Shows one district's results, split by area, for the seat type given in the arguments. The
 * district id and seat type build the load key and choose the ad units. After onResume requests a
 * refresh, each JSON value is parsed in onValueLoaded into a DistrictResult and passed to
 * AreaListAdapter. The co-op footer is added on the first successful load.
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
import com.sellavel.election.nepalelection2074.area.AreaListAdapter;
import com.sellavel.election.nepalelection2074.models.DistrictResult;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;

public class ElectionDistrictCandidateListFragment extends ElectionAdBaseFragment {

    private static final String TAG = "ElectionDistrictCandidateListFragment";
    private RecyclerView mAreaBasedResultList;
    private DistrictResult mResult;
    private AreaListAdapter mAdapter;

    /**
     * Returns 0 when the "district" key is missing from the arguments.
     */
    private long getDistrictId() {
        return getArguments().getLong("district", 0);
    }

    /**
     * Returns "HOR" when no seat type is given. The value is used both in the load key and when
     * choosing the ad units.
     */
    private String getSeatType() {
        return getArguments().getString("seat", "HOR");
    }

    public static ElectionDistrictCandidateListFragment newInstance(Bundle extras) {
        ElectionDistrictCandidateListFragment fragment = new ElectionDistrictCandidateListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public AdConfig getAdConfig() {
        // Only "SA" gets its own ad units. Every other value, including the default "HOR", uses
        // the HOR units.
        if ("SA".equals(getSeatType())) {
            return new AdConfig(getFragmentTrackingName(), getString(R.string.ad_unit_election_sa_admob),
                    getString(R.string.ad_unit_election_sa_fb),
                    getString(R.string.ad_unit_home_screen_mopub),
                    getString(R.string.ad_unit_home_screen_admob_fallback));
        } else {
            return new AdConfig(getFragmentTrackingName(), getString(R.string.ad_unit_election_hor_admob),
                    getString(R.string.ad_unit_election_hor_fb),
                    getString(R.string.ad_unit_home_screen_mopub),
                    getString(R.string.ad_unit_home_screen_admob_fallback));
        }
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionDistrictCandidateListFragment";
    }

    @Override
    protected String getKey() {
        // The key joins "districts", the id, the seat type and "result", for example district 5
        // with the default seat.
        return ElectionDetails.getKey("districts", getDistrictId(), getSeatType(), "result");
    }

    @Override
    public boolean isReadyForPull() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Swipe-to-refresh is turned off, so the shared list layout's pull gesture does nothing on
        // this screen.
        SwipeRefreshLayout frame = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_election_v3_list, container, false);
        frame.setEnabled(false);
        mAreaBasedResultList = frame.findViewById(R.id.list);
        mAdapter = new AreaListAdapter();
        mAreaBasedResultList.setAdapter(mAdapter);
        // A vertical list with horizontal scrolling turned off.
        mAreaBasedResultList.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String value) {
        // The raw JSON is logged at debug level before parsing.
        LogUtils.LOGD(TAG, value);
        DistrictResult result = new Gson().fromJson(value, DistrictResult.class);
        // A null parse result keeps the previous district on screen.
        if (result == null) {
            return;
        }
        mResult = result;
        mAdapter.setDistrict(mResult);
        // The footer is set only once, so later reloads do not set it again.
        if (!mAdapter.hasFooter()) {
            mAdapter.setFooterLayout(R.layout.layout_election_v3_coop_footer);
        }
    }

}
