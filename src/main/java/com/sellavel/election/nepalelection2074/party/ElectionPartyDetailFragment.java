/*
 * Shows one party's election result: its name and symbol, its won and leading seat counts for the
 * House of Representatives and the State Assembly, a two-page pager of candidate lists, and a
 * header spinner for jumping to another party. refreshDataIfRequired runs on every resume, and
 * onValueLoaded then parses the delivered JSON into a PartyResult, renders the header views and
 * builds the spinner. The spinner is filled from the stored all-parties result, which is read on a
 * background task and posted back to the main thread. The "party" and "seat" arguments pick the
 * party and the first page shown, and the pager adapter copies both into each candidate list page
 * it creates. Picking a spinner entry opens that party's detail through a deep link.
 */
package com.sellavel.election.nepalelection2074.party;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.Tasks;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.ElectionSpinnerBaseFragment;
import com.sellavel.election.nepalelection2074.candidate.ElectionPartyCandidateListFragment;
import com.sellavel.election.nepalelection2074.models.Party;
import com.sellavel.election.nepalelection2074.models.PartyResult;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;

import java.util.List;

public class ElectionPartyDetailFragment extends ElectionSpinnerBaseFragment implements
        SharableGenerator {

    /**
     * Argument key for the party id. getPartyId reads it, and every candidate list page receives a
     * copy of it.
     */
    private static final String PARTY = "party";

    /**
     * Argument key for the seat type. A value of "SA" makes the pager start on its second page,
     * and any other value or a missing one starts it on the first.
     */
    private static final String SEAT = "seat";

    /**
     * Stays null until the first JSON value parses to a non-null result. getSharableContent relies
     * on this to know whether anything has loaded.
     */
    private PartyResult mResult;

    private TextView mPartyName;
    private ImageView mPartySymbol;

    private ElectionPartyDetailPagerAdapter mPartyDetailPagerAdapter;
    private ViewGroup mInfoContainer;
    private TextView mHouseWonCount;
    private TextView mHouseLeadingCount;
    private TextView mStateWonCount;
    private TextView mStateLeadingCount;

    private ViewPager mPartyDetailPager;

    private String mHeaderName;

    /**
     * A missing "party" argument yields 0. The arguments are never null when the fragment is
     * created through newInstance, because both overloads set a bundle.
     */
    private long getPartyId() {
        return getArguments().getLong(PARTY, 0);
    }

    public String getSeatType() {
        return getArguments().getString(SEAT, "HOR");
    }

    @Override
    protected String getKey() {
        // Includes the party id, so each party's result is stored under its own key, separate from
        // the all-parties key read in createHeaderSpinner.
        return ElectionDetails.getKey("parties", getPartyId(), "result");
    }

    public static ElectionPartyDetailFragment newInstance() {
        // An empty bundle means party id 0 and seat type "HOR".
        return newInstance(new Bundle());
    }

    public static ElectionPartyDetailFragment newInstance(Bundle args) {
        ElectionPartyDetailFragment fragment = new ElectionPartyDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_party_detail, container, false);

        mPartyName = view.findViewById(R.id.party_name);
        mPartySymbol = view.findViewById(R.id.party_icon);

        mHouseWonCount = view.findViewById(R.id.party_vote_hor_won_count);
        mHouseLeadingCount = view.findViewById(R.id.party_vote_hor_lead_count);

        mStateWonCount = view.findViewById(R.id.party_vote_sa_won_count);
        mStateLeadingCount = view.findViewById(R.id.party_vote_sa_lead_count);

        mInfoContainer = view.findViewById(R.id.party_detail_container);

        mPartyDetailPager = view.findViewById(R.id.party_detail_pager);
        mPartyDetailPagerAdapter = new ElectionPartyDetailPagerAdapter(getChildFragmentManager());
        mPartyDetailPager.setAdapter(mPartyDetailPagerAdapter);

        // The localized header label is also the spinner's identifier. createSpinner,
        // clearSpinnerData, addSpinnerData and setupSpinner must all receive this same string.
        mHeaderName = LanguageUtility.getLocalizedString(getContext(), "en:Party,ne:राजनीतिक दल");

        mPartyDetailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages asks the newly shown candidate list to reload if it needs to.
                // Without this call, a page that was created earlier could keep showing old data.
                getCandidateListFragment(position).refreshDataIfRequired();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Chooses the first page once, on the pager's first draw. The listener removes itself
        // first so later draws keep whatever page the user picks. The seat check ignores case:
        // "sa" selects page 1 and "HOR" selects page 0, and the jump is not animated.
        mPartyDetailPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mPartyDetailPager.getViewTreeObserver().removeOnPreDrawListener(this);
                mPartyDetailPager.setCurrentItem("SA".equalsIgnoreCase(getSeatType()) ? 1 : 0, false);
                return true;
            }
        });

        return view;
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionPartyDetailFragment";
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register call in onResume, so the fragment receives UI
        // bus events only while it is resumed.
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data refresh is requested before bus registration on each resume.
        refreshDataIfRequired();
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    protected void onValueLoaded(String value) {
        // Gson returns null for null or empty JSON. In that case nothing is rendered and the
        // previous mResult and spinner stay as they were.
        PartyResult details = new Gson().fromJson(value, PartyResult.class);
        if (details == null) {
            return;
        }
        this.mResult = details;
        renderPartyDetail();

        createHeaderSpinner();
    }

    /**
     * Requires mResult to be non-null, which onValueLoaded ensures before calling it.
     */
    private void renderPartyDetail() {
        mPartyName.setText(mResult.getNepaliName());

        // The symbol is loaded at pre-draw, when the ImageView has its measured width and height,
        // so the image URL can ask for an image of that size. When the result has no symbol, the
        // view keeps whatever it already showed.
        if (!TextUtils.isEmpty(mResult.getSymbol()))
            mPartySymbol.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            mPartySymbol.getViewTreeObserver().removeOnPreDrawListener(this);

                            RequestCreator creator = Picasso.with(getContext())
                                    .load(ImageURLGenerator.getImageURL(mResult.getSymbol(), mPartySymbol.getWidth(), mPartySymbol.getHeight()));
                            creator.fit();
                            creator.into(mPartySymbol);

                            return true;
                        }
                    });

        // With per-seat-type results, each row shows its own house or state count. Without them,
        // both the House and State rows fall back to the same overall leading and won counts.
        boolean hasResults = mResult.getSeatTypeResults() != null && !mResult.getSeatTypeResults().isEmpty();

        // Hiding the container also returns early, so the counts are not updated. If the container
        // view is absent, the counts are still filled in.
        if (mInfoContainer != null) {
            if (!ElectionDetails.shouldShowElection2074Result()) {
                mInfoContainer.setVisibility(View.GONE);

                return;
            } else
                mInfoContainer.setVisibility(View.VISIBLE);
        }


        if (mHouseLeadingCount != null) {
            long houseLeadingSeatCount = hasResults ? mResult.getHouseLeadingSeatCount() : mResult.getLeadingSeatCount();
            // A zero count shows "-". For example, 0 leading seats displays "-", while 12 is
            // formatted according to the current language.
            if (houseLeadingSeatCount != 0)
                mHouseLeadingCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(getContext(), houseLeadingSeatCount));
            else
                mHouseLeadingCount.setText("-");
        }

        if (mHouseWonCount != null) {
            long houseWonSeatCount = hasResults ? mResult.getHouseWonSeatCount() : mResult.getWonSeatCount();
            if (houseWonSeatCount != 0)
                mHouseWonCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(getContext(), houseWonSeatCount));
            else
                mHouseWonCount.setText("-");
        }

        if (mStateLeadingCount != null) {
            long stateLeadingSeatCount = hasResults ? mResult.getStateLeadingSeatCount() : mResult.getLeadingSeatCount();
            if (stateLeadingSeatCount != 0)
                mStateLeadingCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(getContext(), stateLeadingSeatCount));
            else
                mStateLeadingCount.setText("-");
        }

        if (mStateWonCount != null) {
            long stateWonSeatCount = hasResults ? mResult.getStateWonSeatCount() : mResult.getWonSeatCount();
            if (stateWonSeatCount != 0)
                mStateWonCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(getContext(), stateWonSeatCount));
            else
                mStateWonCount.setText("-");
        }
    }

    @Override
    protected void onSpinnerItemClicked(Context context, String type, String value) {
        // The value is the party id string added by populateSpinnerData. Long.valueOf throws
        // NumberFormatException if the value is not a number.
        openPartyDetail(context, Long.valueOf(value));
    }

    private void openPartyDetail(Context context, long partyId) {
        // For party 42 the deep link is "parties?party=42". No seat parameter is added.
        ElectionDetails.startDeepLinkEvent(context, "parties?party=" + partyId);
    }

    @Override
    public Sharable getSharableContent() {
        // No share content is offered until a result has loaded, because the description needs the
        // party's Nepali name.
        if (mResult == null) {
            return null;
        }
        return ElectionDetails.generateGenericSharable("party-detail", getPartyId())
                .setDescription(String.format("प्रतिनिधिसभा तथा प्रदेशसभा सदस्य पदकालागि %sका सम्पूर्ण उम्मेदवारहरू", mResult.getNepaliName()));
    }

    /**
     * The stored all-parties JSON is read and parsed on a background task, and the spinner is
     * built on the main looper because it touches views. If nothing parses, no spinner is created.
     * This fragment's own parsed result holds one party, so it is not used here.
     */
    protected void createHeaderSpinner() {

        Tasks.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                String json = new KeyValueAdaptor(context).getValue(ElectionDetails.getKey("parties", "result"));
                Gson gson = new Gson();
                final PartyResult parties = gson.fromJson(json, PartyResult.class);

                if (parties != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            createSpinner(mHeaderName);
                            populateSpinnerData(parties.getParties());
                        }
                    });
                }

            }
        });
    }

    @Override
    protected void syncData() {
        // Extends the base sync to the candidate list on the visible page, so a sync refreshes
        // that list as well as this fragment's own result.
        super.syncData();
        getCandidateListFragment(mPartyDetailPager.getCurrentItem()).refreshDataIfRequired(0);
    }

    /**
     * Clearing first keeps repeated loads from duplicating entries. Each entry stores the party id
     * as its value and shows the Nepali name when the language is "ne", otherwise the English
     * name.
     */
    private void populateSpinnerData(List<Party> data) {
        clearSpinnerData(mHeaderName);
        String currentLanguage = LanguageUtility.getCurrentLanguage(getContext());

        for (Party party : data) {
            addSpinnerData(mHeaderName,
                    String.valueOf(party.getId()),
                    "ne".equalsIgnoreCase(currentLanguage) ? party.getNepaliName() : party.getEnglishName());
        }

        setupSpinner(mHeaderName);
    }

    /**
     * Goes through the adapter's instantiateItem, so the fragment instance the pager shows is
     * returned for an index, also one the fragment manager restored.
     */
    private ElectionPartyCandidateListFragment getCandidateListFragment(int index) {
        return (ElectionPartyCandidateListFragment) mPartyDetailPagerAdapter.instantiateItem(mPartyDetailPager, index);
    }

    /**
     * Provides exactly two pages. Position 0 maps to "HOR" and position 1 to "SA" through
     * seatType, and getPageTitle and getItem both index that array.
     */
    private class ElectionPartyDetailPagerAdapter extends FragmentPagerAdapter {

        private final String[] seatType = new String[]{
                "HOR", "SA"
        };

        /**
         * Keeps each page's fragment once created, so repeated getItem calls for a position return
         * the same instance.
         */
        private SparseArray<Fragment> mFragments = new SparseArray<>();

        public ElectionPartyDetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each new page gets the seat type for its position plus this fragment's party id, so
            // both candidate lists show the same party.
            if (mFragments.get(position) == null) {
                Bundle args = new Bundle();
                args.putString(SEAT, seatType[position]);
                args.putLong(PARTY, getPartyId());

                mFragments.put(position, ElectionPartyCandidateListFragment.newInstance(args));
            }

            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the current language: "ne" gives the Nepali house name, and any other
            // language gives the English name.
            String currentLanguage = LanguageUtility.getCurrentLanguage(getContext());

            switch (seatType[position]) {
                case "HOR":
                    return "ne".equalsIgnoreCase(currentLanguage) ? "प्रतिनिधिसभा" : "House of Representatives";
                case "SA":
                    return "ne".equalsIgnoreCase(currentLanguage) ? "प्रदेशसभा" : "State Assembly";
                default:
                    return super.getPageTitle(position);
            }
        }
    }
}
