/*
 * Lists the areas where counting is in progress for one seat type, read from the "seat" argument.
 * The seat type selects the stored-value key, the ad units, the share target and the header
 * colour, so the HOR and SA lists stay separate. On each resume the base class may reload.
 * onValueLoaded parses the JSON into a DistrictResult and feeds it to an anonymous
 * AreaListAdapter, which draws a localized title header. A missing or unparsable value becomes an
 * empty DistrictResult, so the header and footer still appear.
 */
package com.sellavel.election.nepalelection2074.area;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.ad.BannerAdManager;
import com.norvofen.common.util.LanguageUtility;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.DistrictResult;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

public class ElectionCurrentCountFragment extends ElectionAdBaseFragment implements SharableGenerator {
    private RecyclerView mCurrentCountingList;
    private AreaListAdapter mCurrentCountingListAdapter;
    private DistrictResult mResult;
    private RelativeLayout mAdContainer;
    private BannerAdManager mAdManager;

    public String getSeatType() {
        // Defaults to "HOR" when the argument is absent. Any value other than "SA" takes the HOR
        // branches below.
        return getArguments().getString("seat", "HOR");
    }

    public static ElectionCurrentCountFragment newInstance(Bundle arguments) {
        ElectionCurrentCountFragment electionCurrentCountFragment = new ElectionCurrentCountFragment();
        electionCurrentCountFragment.setArguments(arguments);
        return electionCurrentCountFragment;
    }

    @Override
    public AdConfig getAdConfig() {
        // This is an exact, case-sensitive match, so "sa" would get the HOR ad units. The share
        // content and header colour instead compare without regard to case.
        return "SA".equals(getSeatType()) ?
                new AdConfig(
                        getFragmentTrackingName(),
                        getString(R.string.ad_unit_election_sa_admob),
                        getString(R.string.ad_unit_election_sa_fb),
                        getString(R.string.ad_unit_home_screen_mopub),
                        getString(R.string.ad_unit_home_screen_admob_fallback)
                )
                : new AdConfig(
                getFragmentTrackingName(),
                getString(R.string.ad_unit_election_hor_admob),
                getString(R.string.ad_unit_election_hor_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback)
        );
    }

    @Override
    protected String getKey() {
        // The seat type is part of the key, so each seat type's active list is stored and
        // refreshed independently.
        return ElectionDetails.getKey("active", "areas", getSeatType());
    }

    @Override
    public String getFragmentTrackingName() {
        return "ElectionCurrentCountFragment";
    }

    @Override
    public Sharable getSharableContent() {
        return "SA".equalsIgnoreCase(getSeatType()) ?
                ElectionDetails.generateGenericSharable("currently-counting-pradesh")
                        .setDescription("अहिले यस क्षेत्रहरूमा मतगणना भर्इरहेको छ") :
                ElectionDetails.generateGenericSharable("currently-counting-pratinidhi")
                        .setDescription("अहिले यस क्षेत्रहरूमा मतगणना भर्इरहेको छ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_election_v3_list, container, false);
        mCurrentCountingList = view.findViewById(R.id.list);
        // Subclassed inline only to supply and bind the header row. The other rows come from
        // AreaListAdapter.
        mCurrentCountingListAdapter = new AreaListAdapter() {
            @Override
            protected HeaderFooterViewHolder createHeaderHolder(View itemView) {
                return new CurrentAreaHeaderHolder(itemView);
            }

            @Override
            protected void bindHeaderHolder(HeaderFooterViewHolder holder, final int position) {
                CurrentAreaHeaderHolder headerHolder = (CurrentAreaHeaderHolder) holder;
                Context context = headerHolder.itemView.getContext();
                String currentLanguage = LanguageUtility.getCurrentLanguage(context);
                // Nepali text is shown only when the language code is "ne"; every other language
                // gets English.
                String headerName = "ne".equalsIgnoreCase(currentLanguage) ? "मतगणना भइरहेको क्षेत्र" : "Currently counting";
                headerHolder.name.setText(headerName);
                // Provincial accent for "SA" and legislative accent otherwise, matching the seat
                // branches elsewhere in the class.
                int color = getSeatType().equalsIgnoreCase("SA") ? R.color.accent_provincial : R.color.accent_legislative;
                headerHolder.name.setTextColor(ContextCompat.getColor(context, color));
            }

        };
        mCurrentCountingListAdapter.showDistrictInName(true);
        mCurrentCountingList.setAdapter(mCurrentCountingListAdapter);
        mCurrentCountingList.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDataIfRequired();
    }

    @Override
    protected void onValueLoaded(String newValue) {
        Gson gson = new Gson();
        DistrictResult result = gson.fromJson(newValue, DistrictResult.class);
        // Unlike the area detail screen, an empty DistrictResult replaces a failed parse, so the
        // list is reset rather than left stale.
        if (result == null) {
            result = new DistrictResult();
        }
        mResult = result;
        mCurrentCountingListAdapter.setDistrict(mResult);
        // The footer and header layouts are set on every load, after the data. The header layout
        // must contain R.id.area_name for CurrentAreaHeaderHolder.
        mCurrentCountingListAdapter.setFooterLayout(R.layout.layout_election_v3_coop_footer);
        mCurrentCountingListAdapter.setHeaderLayout(R.layout.layout_election_v3_area_detail_header);
    }

    /**
     * Caches the title view of the header row so that bindHeaderHolder does not look it up each
     * time.
     */
    private class CurrentAreaHeaderHolder extends HeaderFooterViewHolder {
        TextView name;

        public CurrentAreaHeaderHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.area_name);
        }
    }
}
