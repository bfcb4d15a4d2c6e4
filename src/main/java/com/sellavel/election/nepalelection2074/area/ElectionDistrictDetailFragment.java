/*
 * Shows one district: its name, state count and voter count above a two-page pager of candidate
 * lists, one page for HOR and one for SA. A header spinner lets the user switch to another
 * district. On resume the base class may reload the district JSON and the fragment joins the UI
 * bus; on pause it leaves the bus. onValueLoaded renders the header fields and the info panel,
 * then rebuilds the spinner from the cached list of all districts. The cache is read through
 * Tasks.execute and applied on the main looper. Choosing a district finishes this activity and
 * opens the new one through a deep link.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.Tasks;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.ElectionSpinnerBaseFragment;
import com.sellavel.election.nepalelection2074.candidate.ElectionDistrictCandidateListFragment;
import com.sellavel.election.nepalelection2074.models.District;
import com.sellavel.election.nepalelection2074.models.DistrictResult;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;
import com.sellavel.election.nepalelection2074.view.InfoPanelHolder;

import java.util.List;

public class ElectionDistrictDetailFragment extends ElectionSpinnerBaseFragment implements SharableGenerator {
    private TextView mDistrictName;
    private TextView mStateCount;
    private TextView mVotersCount;
    private ViewPager mDistrictDetailPager;
    private DistrictResult mResult;
    private InfoPanelHolder mInfoPanel;
    /**
     * Localized once in onCreateView and used as the spinner's identifier. createSpinner,
     * clearSpinnerData, addSpinnerData and setupSpinner must all receive this same string.
     */
    private String mHeaderName;
    private ElectionDistrictDetailPagerAdapter mDistrictDetailPagerAdapter;

    /**
     * Goes through the adapter's instantiateItem, so it returns the instance the pager shows, also
     * one the fragment manager restored, rather than a new one.
     */
    private ElectionDistrictCandidateListFragment getCandidateListFragment(int position) {
        return (ElectionDistrictCandidateListFragment) mDistrictDetailPagerAdapter.instantiateItem(mDistrictDetailPager, position);
    }

    private long getDistrictId() {
        // Defaults to 0 when the bundle has no "district" entry. The id is also copied into each
        // child page's arguments.
        return getArguments().getLong("district", 0L);
    }

    public String getSeatType() {
        // Besides defaulting to "HOR", this value picks the page shown first in the pager.
        return getArguments().getString("seat", "HOR");
    }

    public static ElectionDistrictDetailFragment newInstance() {
        return newInstance(new Bundle());
    }

    public static ElectionDistrictDetailFragment newInstance(Bundle arguments) {
        ElectionDistrictDetailFragment fragment = new ElectionDistrictDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected String getKey() {
        // This key holds one district. createHeaderSpinner instead reads the bare "districts" key,
        // which holds the list of all districts.
        return ElectionDetails.getKey("districts", getDistrictId());
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionPartyListFragment";
    }

    @Override
    public Sharable getSharableContent() {
        if (mResult == null) {
            return null;
        }
        return ElectionDetails.generateGenericSharable("district-detail", getDistrictId())
                .setDescription(String.format("%s जिल्लाको सम्पूर्ण क्षेत्रबाट सहभागी विभिन्न दलका उम्मेदवारहरू", mResult.getNepaliName()));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_district_detail, container, false);
        mDistrictName = view.findViewById(R.id.district_name);
        mStateCount = view.findViewById(R.id.district_state_count);
        mVotersCount = view.findViewById(R.id.district_voters_count);

        mDistrictDetailPager = view.findViewById(R.id.district_detail_pager);

        // Child fragment manager, so the candidate pages are nested in this fragment and restored
        // along with it.
        mDistrictDetailPagerAdapter = new ElectionDistrictDetailPagerAdapter(getChildFragmentManager());
        mDistrictDetailPager.setAdapter(mDistrictDetailPagerAdapter);

        View infoPanelView = view.findViewById(R.id.info_panel);
        // The info panel is optional in the layout, which is why mInfoPanel is null-checked in
        // onValueLoaded.
        if (infoPanelView != null) {
            mInfoPanel = new InfoPanelHolder(infoPanelView, getKey());
            mInfoPanel.hidePanel();
        }

        mHeaderName = LanguageUtility.getLocalizedString(getContext(), "en:District,ne:जिल्ला");

        mDistrictDetailPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the newly selected page. Going through instantiateItem reaches the
                // live, possibly restored, instance.
                getCandidateListFragment(position).refreshDataIfRequired();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The starting page is set just before the first draw, once the pager has its adapter and
        // size. The listener removes itself first, so it runs only once. With "SA" the index is 1
        // and otherwise 0, matching the order of seatType; false skips the scroll animation, and
        // returning true lets that draw continue.
        mDistrictDetailPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mDistrictDetailPager.getViewTreeObserver().removeOnPreDrawListener(this);
                mDistrictDetailPager.setCurrentItem("SA".equalsIgnoreCase(getSeatType()) ? 1 : 0, false);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so bus events reach this fragment only while it
        // is resumed.
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    protected void onValueLoaded(String newValue) {
        Gson gson = new Gson();
        DistrictResult result = gson.fromJson(newValue, DistrictResult.class);
        // If the value is null or empty, the previous render stays and the spinner is not rebuilt.
        if (result == null) {
            return;
        }
        mResult = result;
        renderDistrictDetail();
        if (mInfoPanel != null) {
            mInfoPanel.setupInfoPanel(getContext(), result.getRemarks(), getKey());
        }
        // update spinner data
        createHeaderSpinner();
    }

    private void renderDistrictDetail() {
        mDistrictName.setText(mResult.getNepaliName());
        // Counts are formatted for the current language instead of with String.valueOf.
        mStateCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(getContext(), mResult.getStateNumber()));
        mVotersCount.setText(LanguageUtility.getLanguageAwareFormattedNumber(getContext(), mResult.getVoters()));
    }

    @Override
    protected void syncData() {
        super.syncData();
        // After the base sync, the visible candidate page is also refreshed. It is looked up
        // through instantiateItem for the same reason as in getCandidateListFragment.
        ElectionDistrictCandidateListFragment fragment = (ElectionDistrictCandidateListFragment) mDistrictDetailPagerAdapter.instantiateItem(mDistrictDetailPager, mDistrictDetailPager.getCurrentItem());
        fragment.refreshDataIfRequired(0);
    }

    private class ElectionDistrictDetailPagerAdapter extends FragmentPagerAdapter {
        /**
         * Array order fixes the page index: 0 is HOR and 1 is SA. getItem, getPageTitle and the
         * starting page in onCreateView all rely on it.
         */
        private final String[] seatType = {"HOR", "SA"};

        /**
         * Caches the created pages by position, so repeated getItem calls return the same
         * instance.
         */
        private SparseArray<Fragment> mFragments;

        public ElectionDistrictDetailPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
            mFragments = new SparseArray<>();
        }

        @Override
        public Fragment getItem(int position) {
            // For example, the first getItem(1) builds a bundle with seat "SA" and this district's
            // id, then caches the new page under key 1.
            if (mFragments.get(position) == null) {
                Bundle bundle = new Bundle();
                bundle.putString("seat", seatType[position]);
                bundle.putLong("district", getDistrictId());

                ElectionDistrictCandidateListFragment candidateListFragment = ElectionDistrictCandidateListFragment.newInstance(bundle);
                mFragments.put(position, candidateListFragment);
            }
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // Must equal the length of seatType, since both getItem and getPageTitle index into
            // it.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String currentLanguage = LanguageUtility.getCurrentLanguage(getContext());
            switch (seatType[position]) {
                case "HOR":
                    return "ne".equalsIgnoreCase(currentLanguage) ? "प्रतिनिधिसभा" : "House of Representatives";
                case "SA":
                    return "ne".equalsIgnoreCase(currentLanguage) ? "प्रदेशसभा" : "State Assembly";
                default:
                    // Unreachable for positions 0 and 1. It only guards against seatType holding
                    // other values.
                    return super.getPageTitle(position);
            }

        }
    }

    protected void createHeaderSpinner() {
        // The cache read happens inside Tasks.execute. Only the spinner work, which touches views,
        // is posted to the main looper.
        Tasks.execute(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(context);
                String key = ElectionDetails.getKey("districts");
                String cachedData = keyValueAdaptor.getValue(key);
                DistrictResult districtResult = new Gson().fromJson(cachedData, DistrictResult.class);
                // If the all-districts list is not cached, no spinner is built, and the next load
                // tries again.
                if (districtResult == null) {
                    // skip since cache data is not available
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        createSpinner(mHeaderName);
                        populateSpinnerData(districtResult.getDistricts());
                    }
                });
            }
        });
    }

    private void populateSpinnerData(List<District> districtList) {
        // Clearing first keeps repeated loads from duplicating the entries.
        clearSpinnerData(mHeaderName);
        String languageCode = LanguageUtility.getCurrentLanguage(getContext());
        for (District district : districtList) {
            // The district id is stored as a string item id, and onSpinnerItemClicked parses it
            // back with Long.valueOf.
            addSpinnerData(mHeaderName, String.valueOf(district.getId()),
                    "ne".equalsIgnoreCase(languageCode) ? district.getNepaliName() : district.getEnglishName());
        }
        setupSpinner(mHeaderName);
    }

    @Override
    protected void onSpinnerItemClicked(Context fragmentContext, String headerTitle, String headerItemId) {
        // The current activity finishes before the new district opens, so the two screens do not
        // stack.
        getActivity().finish();
        openDistrictDetail(fragmentContext, Long.valueOf(headerItemId));
    }

    private void openDistrictDetail(Context context, long selectedDistrictId) {
        // District 12, for example, gives "districts?district=12".
        String uriString = "districts?district=" + selectedDistrictId;
        ElectionDetails.startDeepLinkEvent(context, uriString);
    }
}
