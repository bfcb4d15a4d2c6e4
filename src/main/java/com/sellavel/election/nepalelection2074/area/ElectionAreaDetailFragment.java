/*
 * Shows the candidate results for one electoral area. The area id comes from the "district"-free
 * arguments bundle key "area" and feeds both the stored-value key and the share link. Each resume
 * asks the base class to refresh when needed. onValueLoaded then parses the JSON into an
 * AreaResult, keeps it for sharing, and passes it to the candidate list adapter and the info
 * panel. Both of those are created in onCreateView, so a load must not arrive before the view
 * exists.
 */
package com.sellavel.election.nepalelection2074.area;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.ad.BannerAdManager;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.AreaResult;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;
import com.sellavel.election.nepalelection2074.view.InfoPanelHolder;

public class ElectionAreaDetailFragment extends ElectionAdBaseFragment implements SharableGenerator {
    private RecyclerView mCandidateList;
    private AreaResultCandidateDetailListAdapter mAdapter;
    private AreaResult mResult;
    private InfoPanelHolder mInfoPanel;
    private RelativeLayout mAdContainer;
    private BannerAdManager mAdManager;

    private long getAreaId() {
        // Falls back to 0 when the bundle has no "area" entry, so a missing id still produces a
        // key and a share link rather than an exception.
        return getArguments().getLong("area", 0L);
    }

    public static ElectionAreaDetailFragment newInstance(Bundle arguments) {
        ElectionAreaDetailFragment fragment = new ElectionAreaDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getKey() {
        // Builds the key from "areas", the area id and "result". The same key is handed to the
        // info panel so that both refer to one stored value.
        return ElectionDetails.getKey("areas", getAreaId(), "result");
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionAreaDetailFragment";
    }

    @Override
    public Sharable getSharableContent() {
        // mResult stays null until the first successful parse, so sharing is unavailable before
        // data arrives.
        if (mResult == null) {
            return null;
        }
        // Joins district and Nepali area name with a space, e.g. "A" and "B" give "A B", which
        // then prefixes the Nepali results phrase.
        String areaName = String.format("%s %s", mResult.getDistrictName(), mResult.getNepaliName());
        return ElectionDetails.generateGenericSharable("chettra-all-candidate", getAreaId())
                .setDescription(String.format("%sको ताजा मत परिणाम", areaName));

    }

    @Override
    public AdConfig getAdConfig() {
        return new AdConfig(
                getFragmentTrackingName(),
                getString(R.string.ad_unit_election_home_admob),
                getString(R.string.ad_unit_election_home_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_list, container, false);
        mCandidateList = view.findViewById(R.id.list);
        mAdapter = new AreaResultCandidateDetailListAdapter(R.layout.layout_election_v3_candidate_detail_listitem_area);
        mCandidateList.setAdapter(mAdapter);
        mCandidateList.setLayoutManager(new LinearLayoutManager(getContext()));
        mInfoPanel = new InfoPanelHolder(view.findViewById(R.id.info_panel), getKey());
        // The panel stays hidden until onValueLoaded supplies remarks for it.
        mInfoPanel.hidePanel();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String newValue) {
        AreaResult result = new Gson().fromJson(newValue, AreaResult.class);
        // Gson yields null for a null or empty string, and in that case the previous result and
        // list are left as they were.
        if (result == null) {
            return;
        }
        mResult = result;
        mAdapter.setResult(mResult);
        mInfoPanel.setupInfoPanel(getContext(), result.getRemarks(), getKey());
    }
}
