/*
 * Shows one candidate's profile. newInstance keeps the launch extras, whose "candidate" id builds
 * the load key. onCreateView finds the views and sets up a horizontal list of similar candidates,
 * hidden at first. onResume asks for a refresh, and each JSON value that arrives is parsed in
 * onValueLoaded and drawn by renderCandidateData. The parsed candidate is kept in mCandidate,
 * which the render step, click listeners and sharing all read, so no rendering happens until a
 * value has loaded after the views exist.
 */
package com.sellavel.election.nepalelection2074.candidate;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Candidate;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;

public class ElectionCandidateDetailFragment extends ElectionAdBaseFragment implements SharableGenerator {

    private ImageView mImage;
    private TextView mName;
    private TextView mParty;
    private TextView mArea;
    private TextView mStatus;
    private TextView mInfo;
    private View mShare;
    private RecyclerView mSimilarCandidates;
    private CandidateListAdapter mSimilarCandidatesAdapter;
    private Candidate mCandidate;
    private View mAreaResult;
    private View mPartyResult;
    private ViewGroup mSimilarCandidatesContainer;

    /**
     * Reads the id from the arguments and returns 0 when the key is missing. The arguments bundle
     * must have been set through newInstance.
     */
    private long getCandidateId() {
        return getArguments().getLong("candidate", 0);
    }

    /**
     * The extras are stored as they are, so the launching bundle must carry the "candidate" key.
     */
    public static ElectionCandidateDetailFragment newInstance(Bundle extras) {
        ElectionCandidateDetailFragment fragment = new ElectionCandidateDetailFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Builds the deep link path from the id, for example area 7 gives "areas?area=7".
     */
    private void openAreaDetail(long areaId) {
        ElectionDetails.startDeepLinkEvent(getContext(), "areas?area=" + areaId);
    }

    private void openPartyDetail(long partyId) {
        ElectionDetails.startDeepLinkEvent(getContext(), "parties?party=" + partyId);
    }

    /**
     * Needs mCandidate to be set and the views to be inflated. A photo is requested at 134 by 134
     * only when a URL is present. Otherwise the image view stays as the layout defines it.
     */
    private void renderCandidateData() {
        final String language = LanguageUtility.getCurrentLanguage(getContext());
        if (!TextUtils.isEmpty(mCandidate.getImageUrl())) {
            RequestCreator creator = Picasso.with(getContext()).load(ImageURLGenerator.getImageURL(mCandidate.getImageUrl(), 134, 134));
            creator.placeholder(R.drawable.ic_user_placeholder);
            creator.into(mImage);
        }
        mName.setText(mCandidate.getNepaliName());
        if ("ne".equalsIgnoreCase(language)) {
            mParty.setText(mCandidate.getPartyName());
            mArea.setText(mCandidate.getDistrictName() + " " + mCandidate.getAreaName());
            // Zero votes hides the status line. Otherwise the vote count is shown with a Nepali
            // ending, and that ending differs for winners.
            if (mCandidate.getVotes() == 0) {
                mStatus.setVisibility(View.GONE);
            } else {
                if (mCandidate.isWinner()) {
                    mStatus.setText(LanguageUtility.getLanguageAwareFormattedNumber(getContext(), mCandidate.getVotes()) + " मत प्राप्त गरी बिजयी");
                } else {
                    mStatus.setText(LanguageUtility.getLanguageAwareFormattedNumber(getContext(), mCandidate.getVotes()) + " मत प्राप्त");
                }
                mStatus.setVisibility(View.VISIBLE);
            }
        } else {
            mParty.setText(mCandidate.getPartyEnglishName());
            mArea.setText(mCandidate.getDistrictEnglishName() + " " + mCandidate.getAreaEnglishName());
            if (mCandidate.getVotes() == 0) {
                mStatus.setVisibility(View.GONE);
            } else {
                if (mCandidate.isWinner()) {
                    // In English the raw vote number is used, for example 1500 votes for a winner
                    // gives "Won with 1500 votes".
                    mStatus.setText("Won with " + mCandidate.getVotes() + " votes");
                } else {
                    mStatus.setText("Obtained " + mCandidate.getVotes() + " votes");
                }
                mStatus.setVisibility(View.VISIBLE);
            }
        }

        // The listener reads mCandidate when tapped, so it follows the most recently loaded
        // candidate. The party label and the party result view open the same party page.
        View.OnClickListener openPartyDetailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPartyDetail(mCandidate.getPartyId());
            }
        };
        mParty.setOnClickListener(openPartyDetailListener);
        mPartyResult.setOnClickListener(openPartyDetailListener);

        View.OnClickListener openAreaDetailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAreaDetail(mCandidate.getAreaId());
            }
        };
        mArea.setOnClickListener(openAreaDetailListener);
        mAreaResult.setOnClickListener(openAreaDetailListener);

        // The text comes from the "bio" entry of the candidate's info map.
        mInfo.setText(mCandidate.getInfo().get("bio"));
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCandidate();
            }
        });

        // The similar-candidates section is shown only when the list is non-empty. setResult
        // replaces whatever an earlier load put in the adapter.
        if (mCandidate.getSimilarCandidates().isEmpty()) {
            mSimilarCandidatesContainer.setVisibility(View.GONE);
        } else {
            mSimilarCandidatesContainer.setVisibility(View.VISIBLE);
            mSimilarCandidatesAdapter.setResult(mCandidate.getSimilarCandidates());
        }
    }

    private void shareCandidate() {
        // Sends the description and link from getSharableContent to the system share sheet.
        Sharable sharableContent = getSharableContent();
        UIUtils.showShareIntent(getActivity(), sharableContent.description, sharableContent.url, null);
    }

    @Override
    public AdConfig getAdConfig() {
        return new AdConfig(getFragmentTrackingName(), getString(R.string.ad_unit_election_home_admob),
                getString(R.string.ad_unit_election_home_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback));
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionCandidateDetailFragment";
    }

    /**
     * The cache or load key comes from the "candidates" segment and the id in the arguments.
     */
    @Override
    protected String getKey() {
        return ElectionDetails.getKey("candidates", getCandidateId());
    }

    /**
     * Returns null until a candidate has loaded, because the description needs the party name and
     * the Nepali name.
     */
    @Override
    public Sharable getSharableContent() {
        if (mCandidate == null) {
            return null;
        }
        return ElectionDetails.generateGenericSharable("candidate-detail", getCandidateId()).setDescription(String.format("%sका %sबारे थप जानकारी", mCandidate.getPartyName(), mCandidate.getNepaliName()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The view is inflated from the fragment's context with container as the parent, without
        // attaching it.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_candidate_profile, container, false);
        mImage = rootView.findViewById(R.id.candidate_photo);
        mName = rootView.findViewById(R.id.candidate_name);
        mParty = rootView.findViewById(R.id.candidate_party);
        mArea = rootView.findViewById(R.id.candidate_area);
        mStatus = rootView.findViewById(R.id.candidate_status);
        mInfo = rootView.findViewById(R.id.candidate_info);
        mShare = rootView.findViewById(R.id.candidate_share);
        mSimilarCandidates = rootView.findViewById(R.id.similar_candidates);
        mSimilarCandidatesContainer = rootView.findViewById(R.id.similar_candidates_container);
        mAreaResult = rootView.findViewById(R.id.candidate_area_result);
        mPartyResult = rootView.findViewById(R.id.candidate_party_result);
        // Hidden until loaded data shows that similar candidates exist.
        mSimilarCandidatesContainer.setVisibility(View.GONE);
        mSimilarCandidatesAdapter = new CandidateListAdapter(R.layout.layout_election_v3_candidate_synopsis);
        // Similar candidates scroll sideways, using the synopsis row layout.
        mSimilarCandidates.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mSimilarCandidates.setAdapter(mSimilarCandidatesAdapter);
        rootView.findViewById(R.id.coop_footer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectionDetails.openCoopApp();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen may reload and redraw the candidate.
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String value) {
        // Gson returns null for null or empty input. The early return then keeps the previous
        // candidate and screen as they were.
        Candidate result = new Gson().fromJson(value, Candidate.class);
        if (result == null) {
            return;
        }
        mCandidate = result;
        renderCandidateData();
    }
}
