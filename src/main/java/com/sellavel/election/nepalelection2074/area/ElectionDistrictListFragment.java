/*
 * Shows the election districts in a list, either all of them or only those of the state passed as
 * the "state" long argument. Data arrives as JSON through onValueLoaded, under the key from
 * getKey. It is parsed with Gson and trimmed to the requested state. It then fills the
 * DistrictListAdapter and two spinners: one jumps to a district, the other picks the sort order.
 * Spinner choices come back through onSpinnerItemClicked, which either opens a district deep link
 * or swaps the adapter's comparator. The fragment also supplies its ad configuration and share
 * content.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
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
import com.norvofen.common.util.LanguageUtility;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.ElectionSpinnerBaseFragment;
import com.sellavel.election.nepalelection2074.models.District;
import com.sellavel.election.nepalelection2074.models.DistrictResult;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;

import java.util.Comparator;
import java.util.List;

public class ElectionDistrictListFragment extends ElectionSpinnerBaseFragment implements SharableGenerator {
    private RecyclerView mDistrictList;
    private DistrictListAdapter mDistrictListAdapter;
    private DistrictResult mResult;
    private String mHeaderName;
    private String mSortHeaderName;
    /**
     * Spinner values for the three sort choices; sortData switches on them, and any value it does
     * not know falls back to id order.
     */
    private static final String DEFAULT = "default";
    private static final String ALPHA = "alpha";
    private static final String ALPHA_D = "alpha_d";
    private RelativeLayout mAdContainer;
    private BannerAdManager mAdManager;

    /**
     * Rebuilds the sort spinner from scratch. It is cleared before the three choices are added, so
     * repeated data loads do not stack duplicate entries. setupSpinner runs only after the data is
     * in place. Labels are Nepali when the current language is "ne", otherwise English.
     */
    private void createSortSpinner() {
        createSpinner(mSortHeaderName);
        clearSpinnerData(mSortHeaderName);
        String locale = LanguageUtility.getCurrentLanguage(getContext());
        addSpinnerData(mSortHeaderName, DEFAULT, "ne".equalsIgnoreCase(locale) ? "पुर्व निर्धारित" : "Default");
        addSpinnerData(mSortHeaderName, ALPHA, "ne".equalsIgnoreCase(locale) ? "क-ज्ञ" : "A-Z");
        addSpinnerData(mSortHeaderName, ALPHA_D, "ne".equalsIgnoreCase(locale) ? "ज्ञ-क" : "Z-A");
        setupSpinner(mSortHeaderName);
    }

    public static ElectionDistrictListFragment newInstance() {
        return newInstance(new Bundle());
    }

    /**
     * The given bundle becomes the arguments. A "state" long in it limits the list to that state's
     * districts, while -1 or no value shows every district.
     */
    public static ElectionDistrictListFragment newInstance(Bundle args) {
        ElectionDistrictListFragment fragment = new ElectionDistrictListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the deep link path from the id, for example id 27 gives "districts?district=27".
     */
    private void openDistrictDetail(Context context, long districtId) {
        ElectionDetails.startDeepLinkEvent(context, "districts?district=" + districtId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        final View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_list, container, false);
        mDistrictList = rootView.findViewById(R.id.list);
        mDistrictListAdapter = new DistrictListAdapter(R.layout.layout_election_v3_district);
        mDistrictList.setAdapter(mDistrictListAdapter);
        mDistrictList.setLayoutManager(new LinearLayoutManager(getContext()));
        mHeaderName = LanguageUtility.getLocalizedString(context, "en:District,ne:जिल्ला");
        mSortHeaderName = LanguageUtility.getLocalizedString(context, "en:Sort,ne:क्रम");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String dataJson) {
        DistrictResult result = new Gson().fromJson(dataJson, DistrictResult.class);
        if (result == null) {
            return;
        }
        mResult = result;
        long requiredStateId = getArguments().getLong("state", -1);
        if (requiredStateId != -1) {
            // Keep only the districts of the requested state
            List<District> districts = mResult.getDistricts();
            // Walks backwards so that removals do not shift the indices still to be visited. The
            // result's own list is changed in place, so later reads of mResult see only the kept
            // districts.
            for (int i = districts.size() - 1; i >= 0; i--) {
                District district = districts.get(i);
                if (district.getStateId() != requiredStateId) {
                    mResult.getDistricts().remove(district);
                }
            }
        }
        mDistrictListAdapter.setDistricts(mResult.getDistricts());
        // Data can load more than once, so the footer is attached only the first time.
        if (!mDistrictListAdapter.hasFooter()) {
            mDistrictListAdapter.setFooterLayout(R.layout.layout_election_v3_coop_footer);
        }
        createHeaderSpinner();
        createSortSpinner();
    }

    /**
     * Each entry carries the district id as a string, which onSpinnerItemClicked turns back into a
     * long. When a state filter is set, districts of other states are skipped.
     */
    protected void createHeaderSpinner() {
        createSpinner(mHeaderName, 80);
        clearSpinnerData(mHeaderName);
        long requiredStateId = getArguments().getLong("state", -1);
        String locale = LanguageUtility.getCurrentLanguage(getContext());
        for (District district : mResult.getDistricts()) {
            if (requiredStateId != -1 && requiredStateId != district.getStateId()) {
                continue;
            }
            addSpinnerData(mHeaderName, String.valueOf(district.getId()), "ne".equalsIgnoreCase(locale) ? district.getNepaliName() : district.getEnglishName());
        }
        setupSpinner(mHeaderName);
    }

    @Override
    protected void onSpinnerItemClicked(Context context, String filterName, String value) {
        // The spinner that fired is told apart by its localized header name, compared without
        // regard to case.
        if (filterName.equalsIgnoreCase(mHeaderName)) {
            openDistrictDetail(context, Long.valueOf(value));
        } else if (filterName.equalsIgnoreCase(mSortHeaderName)) {
            sortData(value);
        }
    }

    /**
     * Sets a comparator on the adapter instead of sorting here. The name comparators read the
     * language on each comparison and compare without case; ALPHA_D swaps the operands to reverse
     * the A-Z order.
     */
    private void sortData(String sortType) {
        switch (sortType) {
            case ALPHA_D:
                mDistrictListAdapter.setComparator(new Comparator<District>() {
                    @Override
                    public int compare(District d1, District d2) {
                        String locale = LanguageUtility.getCurrentLanguage(getContext());
                        return ("ne".equalsIgnoreCase(locale) ? d2.getNepaliName() : d2.getEnglishName()).compareToIgnoreCase("ne".equalsIgnoreCase(locale) ? d1.getNepaliName() : d1.getEnglishName());
                    }
                });
                break;
            case ALPHA:
                mDistrictListAdapter.setComparator(new Comparator<District>() {
                    @Override
                    public int compare(District d1, District d2) {
                        String locale = LanguageUtility.getCurrentLanguage(getContext());
                        return ("ne".equalsIgnoreCase(locale) ? d1.getNepaliName() : d1.getEnglishName()).compareToIgnoreCase("ne".equalsIgnoreCase(locale) ? d2.getNepaliName() : d2.getEnglishName());
                    }
                });
                break;
            case DEFAULT:
            default:
                mDistrictListAdapter.setComparator(new Comparator<District>() {
                    @Override
                    public int compare(District d1, District d2) {
                        // Only the sign of the id difference is kept, so the int cast gives -1, 0
                        // or 1; for example ids 5 and 12 give -7 and thus -1.
                        return (int) Math.signum(d1.getId() - d2.getId());
                    }
                });
                break;
        }
    }

    @Override
    public AdConfig getAdConfig() {
        return new AdConfig(getFragmentTrackingName(),
                getString(R.string.ad_unit_election_home_admob),
                getString(R.string.ad_unit_election_home_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback));
    }

    @Override
    public Sharable getSharableContent() {
        return ElectionDetails.generateGenericSharable("all-districts").setDescription("७७ वटै जिल्लाका प्रदेश अनुसारका नतिजा तथा हरेक जिल्लाका मतदाता संख्या");
    }

    @Override
    protected String getKey() {
        // Key under which the base class loads this screen's JSON.
        return ElectionDetails.getKey("districts");
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionDistrictListFragment";
    }
}
