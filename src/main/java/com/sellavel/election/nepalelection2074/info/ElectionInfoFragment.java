/*
 * Fragment that lists election info entries loaded through its ad-enabled base fragment.
 * onCreateView builds a vertical RecyclerView with an empty adapter, and onResume asks the base to
 * refresh. The base then passes the loaded JSON text to onValueLoaded, which parses it with Gson,
 * fills the adapter and sets the header. The fragment also supplies its ad unit set and a generic
 * share payload, and it is the share source that the info activity registers.
 */
package com.sellavel.election.nepalelection2074.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.util.LogUtils;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.ElectionInfoDto;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;

public class ElectionInfoFragment extends ElectionAdBaseFragment implements SharableGenerator {
    private static final String TAG = "ElectionInfoFragment";
    private ElectionInfoAdapter mAdapter;
    private RecyclerView mInfoList;

    public static ElectionInfoFragment newInstance() {
        Bundle args = new Bundle();

        ElectionInfoFragment fragment = new ElectionInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_election_v3_list, container, false);
        // A new adapter is created with each view, and it stays empty until onValueLoaded runs, so
        // the list starts blank.
        mAdapter = new ElectionInfoAdapter();
        mInfoList = view.findViewById(R.id.list);
        mInfoList.setLayoutManager(new LinearLayoutManager(getContext()));
        mInfoList.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and leaves to the base the choice of whether a reload is due; the
        // argument is passed through as given.
        refreshDataIfRequired(5);
    }

    @Override
    protected String getKey() {
        return ElectionDetails.getKey("info");
    }

    @Override
    protected void onValueLoaded(String content) {
        // Null or empty content returns early, so the adapter and header keep whatever they showed
        // before.
        if(TextUtils.isEmpty(content)) {
            return;
        }
        LogUtils.LOGD(TAG, content);
        // Malformed JSON makes Gson throw here, before the adapter is changed.
        ElectionInfoDto infoDto = new Gson().fromJson(content, ElectionInfoDto.class);
        mAdapter.setInfo(infoDto);
        // The header is set only after a non-empty payload has been parsed, so before the first
        // load this fragment gives the adapter no header layout.
        mAdapter.setHeaderLayout(R.layout.layout_election_v3_info_header);
    }

    @Override
    public String getFragmentTrackingName() {
        return TAG;
    }

    @Override
    public AdConfig getAdConfig() {
        // The ad unit ids are read from string resources on each call, so every call builds a new
        // AdConfig; the tracking name is the first argument.
        return new AdConfig(getFragmentTrackingName(),
                getString(R.string.ad_unit_election_home_admob),
                getString(R.string.ad_unit_election_home_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback));
    }

    @Override
    public Sharable getSharableContent() {
        // The share payload is built by ElectionDetails from the fixed "election-info" tag.
        return ElectionDetails.generateGenericSharable("election-info");
    }
}
