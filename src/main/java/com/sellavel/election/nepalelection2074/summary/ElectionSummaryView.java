/*
 * Shows an election summary in two sections, house representatives and state assembly. Each
 * section has a seat count label, an optional counting row and a horizontal list of party results.
 * onCreateView finds the views and attaches one party adapter per section. setElectionSummary
 * stores the data, and renderView fills the views from that stored summary alone. A null summary
 * hides the whole view, and a false ElectionDetails.shouldShowElection2074Result() hides both
 * sections. isParentCard is passed to both adapters and to every deep link, where it adds
 * "breakout=y" and makes the section containers clickable.
 */
package com.sellavel.election.nepalelection2074.summary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvofen.common.HamroApplication;
import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.squareup.picasso.Picasso;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.ElectionSummary;
import com.sellavel.election.nepalelection2074.models.SeatType;
import com.sellavel.election.nepalelection2074.party.HousePartyListAdapter;
import com.sellavel.election.nepalelection2074.party.PartyListAdapter;
import com.sellavel.election.nepalelection2074.party.StatePartyListAdapter;
import com.sellavel.election.nepalelection2074.view.ElectionView;

public class ElectionSummaryView extends ElectionView {
    private RecyclerView mHousePartyList;
    private View mHouseRepresentativesContainer;
    private TextView mHouseRepresentativesTotalCount;
    private TextView mHouseRepresentativesCurrentCount;
    private ViewGroup mHouseCurrentCountContainer;

    private RecyclerView mStatePartyList;
    private View mStateAssemblyContainer;
    private TextView mStateAssemblyTotalCount;
    private TextView mStateAssemblyCurrentCount;
    private ViewGroup mStateCurrentCountContainer;

    /**
     * Set only through setElectionSummary. renderView treats null as nothing to show and hides the
     * root view.
     */
    private ElectionSummary mSummary;
    private ImageView mAdContainer;
    /**
     * Both adapters are created once in onCreateView and reused on every render, which hands them
     * fresh results through setParties.
     */
    private PartyListAdapter mStatePartyAdapter;
    private PartyListAdapter mHousePartyAdapter;

    private boolean isParentCard;

    public ElectionSummaryView(ViewGroup parent, int layoutId, boolean isParentCard) {
        super(parent, layoutId);
        this.isParentCard = isParentCard;
    }

    public ElectionSummaryView(Context context, int layoutId, boolean isParentCard) {
        super(context, layoutId);
        this.isParentCard = isParentCard;
    }

    /**
     * Every click in this view goes through here, with false as the third argument and
     * isParentCard as the fourth.
     */
    private void deeplinkClickAction(String path) {
        ElectionDetails.startDeepLinkEvent(getContext(), path, false, isParentCard);
    }

    /**
     * Lays the party list out horizontally, in normal rather than reversed order.
     */
    private void setupPartyList(RecyclerView partyList, PartyListAdapter adapter) {
        partyList.setAdapter(adapter);
        partyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void onCreateView(View view) {
        mHousePartyList = view.findViewById(R.id.hor_party_list);
        mStatePartyList = view.findViewById(R.id.sa_party_list);

        mHouseRepresentativesContainer = view.findViewById(R.id.hor_container);
        mStateAssemblyContainer = view.findViewById(R.id.sa_container);

        mHouseCurrentCountContainer = view.findViewById(R.id.hor_count_current_container);
        mStateCurrentCountContainer = view.findViewById(R.id.sa_count_current_container);

        mHouseRepresentativesTotalCount = view.findViewById(R.id.hor_count_total);
        mStateAssemblyTotalCount = view.findViewById(R.id.sa_count_total);
        mHouseRepresentativesCurrentCount = view.findViewById(R.id.hor_count_current);
        mStateAssemblyCurrentCount = view.findViewById(R.id.sa_count_current);

        mAdContainer = view.findViewById(R.id.summary_ad_container);

        // Both adapter types take isParentCard, and they must exist before renderView calls
        // setParties on them.
        mHousePartyAdapter = new HousePartyListAdapter(isParentCard);
        setupPartyList(mHousePartyList, mHousePartyAdapter);

        mStatePartyAdapter = new StatePartyListAdapter(isParentCard);
        setupPartyList(mStatePartyList, mStatePartyAdapter);
    }

    @Override
    public void renderView() {
        // A summary that was never set, or was set back to null, hides the whole card and skips
        // all section work.
        if (mSummary == null) {
            getView().setVisibility(View.GONE);
            return;
        }
        final Context context = HamroApplication.getAppContext();
        getView().setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty("")) {
            mAdContainer.setVisibility(View.GONE);
        } else {
            mAdContainer.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(ImageURLGenerator.getImageURL("", 0, 50))
                    .into(mAdContainer);
            if (!TextUtils.isEmpty("")) {
                mAdContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        }

        // When results should not be shown, the card stays visible but both seat sections are
        // hidden. The early return skips all the seat binding below.
        if (!ElectionDetails.shouldShowElection2074Result()) {
            mHouseRepresentativesContainer.setVisibility(View.GONE);
            mStateAssemblyContainer.setVisibility(View.GONE);
            return;
        }

        SeatType houseRepresentatives = mSummary.getHouseRepresentatives();
        // totalSeats is declared outside the house branch and reused for the state assembly. There
        // it is overwritten before use, so a missing house section leaves no stale value behind.
        int totalSeats = 0;
        if (houseRepresentatives != null) {
            totalSeats = houseRepresentatives.getSeats();
            final int currentCount = houseRepresentatives.getCurrentSeats();
            int completedSeats = houseRepresentatives.getCompletedSeats();

            mHouseRepresentativesContainer.setVisibility(View.VISIBLE);
            if (isParentCard) {
                mHouseRepresentativesContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deeplinkClickAction("?breakout=y");
                    }
                });
            }
            // The counting click is attached only while some seats are still being counted. A zero
            // count hides the counting row further down.
            if (currentCount != 0) {
                mHouseRepresentativesCurrentCount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The query already holds "seat=HOR", so breakout is joined with "&",
                        // giving "current?seat=HOR&breakout=y" for a parent card.
                        deeplinkClickAction("current?seat=HOR" + (isParentCard ? "&breakout=y" : ""));
                    }
                });
            }
            // A null party list hides the list view instead of showing an empty one. The hasFooter
            // check stops the footer layout from being attached again on later renders.
            if (houseRepresentatives.getPartyResults() != null) {
                mHousePartyList.setVisibility(View.VISIBLE);
                mHousePartyAdapter.setParties(houseRepresentatives.getPartyResults());
                if (!mHousePartyAdapter.hasFooter()) {
                    mHousePartyAdapter.setFooterLayout(R.layout.layout_election_v3_summary_item_party_footer);
                }
            } else {
                mHousePartyList.setVisibility(View.GONE);
            }
            // The label is the prefix, then "completed/" if any seats are completed, then the
            // total if it is positive. For example, completed 40 and total 165 give "House
            // Representatives - 40/165", and completed 0 gives "House Representatives - 165". A
            // zero total with 5 completed leaves "House Representatives - 5/". Numbers pass
            // through getLanguageAwareFormattedNumber so they follow the app language.
            String label = LanguageUtility.getLocalizedString(getContext(), "en:House Representatives - ,ne:प्रतिनिधिसभा - ");
            if (completedSeats > 0) {
                label += LanguageUtility.getLanguageAwareFormattedNumber(getContext(), completedSeats) + "/";
            }
            if (totalSeats > 0) {
                label = label + LanguageUtility.getLanguageAwareFormattedNumber(getContext(), totalSeats);
            }
            mHouseRepresentativesTotalCount.setText(label);
            if (currentCount == 0) {
                mHouseCurrentCountContainer.setVisibility(View.GONE);
            } else {
                mHouseCurrentCountContainer.setVisibility(View.VISIBLE);
                // With currentCount 12 this shows "  Counting - 12" in English, after the two
                // leading spaces of the prefix.
                String labelCurrentCount = LanguageUtility.getLocalizedString(getContext(), "en:  Counting - ,ne:  मतगणना हुँदै - ");
                labelCurrentCount += LanguageUtility.getLanguageAwareFormattedNumber(getContext(), currentCount);
                mHouseRepresentativesCurrentCount.setText(labelCurrentCount);
            }
        } else {
            mHouseRepresentativesContainer.setVisibility(View.GONE);
        }

        // The state assembly section follows the same steps as the house section. It uses "SA" as
        // the seat code in its counting link and has its own adapter and views.
        SeatType stateAssembly = mSummary.getStateAssembly();
        if (stateAssembly != null) {
            totalSeats = stateAssembly.getSeats();
            final int currentCount = stateAssembly.getCurrentSeats();
            int completedSeats = stateAssembly.getCompletedSeats();

            mStateAssemblyContainer.setVisibility(View.VISIBLE);
            if (isParentCard) {
                mStateAssemblyContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deeplinkClickAction("?breakout=y");
                    }
                });
            }
            if (currentCount != 0) {
                mStateCurrentCountContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With isParentCard false the path is just "current?seat=SA".
                        deeplinkClickAction("current?seat=SA" + (isParentCard ? "&breakout=y" : ""));
                    }
                });
            }
            if (stateAssembly.getPartyResults() != null) {
                mStatePartyList.setVisibility(View.VISIBLE);
                mStatePartyAdapter.setParties(stateAssembly.getPartyResults());
                if (!mStatePartyAdapter.hasFooter()) {
                    mStatePartyAdapter.setFooterLayout(R.layout.layout_election_v3_summary_item_party_footer);
                }
            } else {
                mStatePartyList.setVisibility(View.GONE);
            }
            // The label follows the same rule as the house, so 100 completed of 330 reads "State
            // Assembly - 100/330".
            String label = LanguageUtility.getLocalizedString(getContext(), "en:State Assembly - ,ne:प्रदेशसभा - ");
            if (completedSeats > 0) {
                label += LanguageUtility.getLanguageAwareFormattedNumber(getContext(), completedSeats) + "/";
            }
            if (totalSeats > 0) {
                label = label + LanguageUtility.getLanguageAwareFormattedNumber(getContext(), totalSeats);
            }
            mStateAssemblyTotalCount.setText(label);
            // A zero current count hides the counting container, so a click listener set on it by
            // an earlier render cannot be reached.
            if (currentCount == 0) {
                mStateCurrentCountContainer.setVisibility(View.GONE);
            } else {
                mStateCurrentCountContainer.setVisibility(View.VISIBLE);
                String labelCurrentCount = LanguageUtility.getLocalizedString(getContext(), "en:  Counting - ,ne:  मतगणना हुँदै - ");
                labelCurrentCount += LanguageUtility.getLanguageAwareFormattedNumber(getContext(), currentCount);
                mStateAssemblyCurrentCount.setText(labelCurrentCount);
            }
        } else {
            mStateAssemblyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the summary; nothing changes on screen until renderView runs again.
     */
    public void setElectionSummary(ElectionSummary summary) {
        mSummary = summary;
    }
}
