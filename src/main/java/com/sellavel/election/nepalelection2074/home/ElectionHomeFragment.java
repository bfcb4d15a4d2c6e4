/*
 * Builds the election home screen: a summary card, news, a quick-link block, horizontal lists of
 * area results, featured candidates and featured districts, and three chooser labels for state,
 * district and area. Data comes from a key-value store. OnKeyValueDataLoaded handles each key that
 * getKeys returns: it renders the summary at once or starts one of three load methods. Each load
 * method parses JSON with Gson on a Tasks worker and then posts its view updates to the main
 * looper. Chooser picks live in currentState, currentDistrict and currentArea and are saved as ids
 * in preferences, with -1 meaning no choice, so initialiseUserDataChooser can restore them once
 * the lists arrive.
 */
package com.sellavel.election.nepalelection2074.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.norvofen.common.HamroApplication;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.analytics.Analytics;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.sync.KeyValueUtil;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.HamroPreferenceManager;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.Tasks;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.area.AreaBasedResultAdapter;
import com.sellavel.election.nepalelection2074.area.DistrictListAdapter;
import com.sellavel.election.nepalelection2074.candidate.CandidateListAdapter;
import com.sellavel.election.nepalelection2074.models.Area;
import com.sellavel.election.nepalelection2074.models.AreaResult;
import com.sellavel.election.nepalelection2074.models.District;
import com.sellavel.election.nepalelection2074.models.DistrictResult;
import com.sellavel.election.nepalelection2074.models.ElectionSummaryDto;
import com.sellavel.election.nepalelection2074.models.HomeAreaBasedResult;
import com.sellavel.election.nepalelection2074.models.HomeFeaturedResult;
import com.sellavel.election.nepalelection2074.models.News;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;
import com.sellavel.election.nepalelection2074.models.State;
import com.sellavel.election.nepalelection2074.models.StateResult;
import com.sellavel.election.nepalelection2074.news.ElectionNewsView;
import com.sellavel.election.nepalelection2074.search.ElectionSearchActivity;
import com.sellavel.election.nepalelection2074.summary.ElectionQuickLinkView;
import com.sellavel.election.nepalelection2074.summary.ElectionSummaryView;
import com.sellavel.election.nepalelection2074.view.ElectionAdBaseFragment;
import com.sellavel.election.nepalelection2074.view.ElectionView;
import com.sellavel.election.nepalelection2074.view.HeaderFooterViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SharableGenerator so the screen can supply a share title and description through
 * getSharableContent.
 */
public class ElectionHomeFragment extends ElectionAdBaseFragment implements SharableGenerator {
    /**
     * Used both as the log tag and as the tracking name returned by getFragmentTrackingName.
     */
    private static final String TAG = "ElectionHomeFragment";

    private NestedScrollView mScrollContainer;
    private ViewGroup mSummaryContainer;
    private ElectionSummaryView mSummaryView;
    private ViewGroup mNewsContainer;
    private ElectionNewsView mNewsView;
    private AreaBasedResultAdapter mAreaBasedResultAdapter;
    private RecyclerView mAreaBasedResultList;
    private RecyclerView mFeaturedCandidateList;
    private RecyclerView mFeaturedDistrictList;
    private CandidateListAdapter mFeaturedCandidateListAdapter;
    private DistrictListAdapter mFeaturedDistrictListAdapter;

    private ViewGroup mAreaResultContainer;
    private ViewGroup mFeaturedCandidatesContainer;
    private ViewGroup mFeaturedDistrictContainer;

    private TextView mStateChooser;
    private TextView mDistrictChooser;
    private TextView mAreaChooser;
    private TextView mChooserButton;
    /**
     * Created in onCreateView. It holds the saved state, district and area ids under the
     * ELECTION_2074_* keys.
     */
    HamroPreferenceManager mPreferenceManager;
    /**
     * The three lists are filled by loadChooserData on a worker thread. Each stays null until that
     * runs, and also when its key has no stored value, so the chooser click handlers test for null
     * before use.
     */
    private StateResult mStates;
    private DistrictResult mDistricts;
    private AreaResult mAreas;
    /**
     * Replaced on each load just before the main-thread post that reads it. A missing stored value
     * is swapped for a new empty object, so neither field is null once its load has run.
     */
    private HomeFeaturedResult mFeaturedResult;
    private HomeAreaBasedResult mAreaBasedResult;
    private TextView mNewResult;
    private TextView mMoreInfo;
    private View mCoopContainer;
    private View mSearchBar;


    /**
     * The last parsed summary; an empty ElectionSummaryDto stands in when the stored value is
     * missing.
     */
    private ElectionSummaryDto mSummary;

    /**
     * The current chooser selection, with null meaning nothing is chosen at that level. The
     * confirm button acts on the most specific one that is non-null.
     */
    private State currentState = null;
    private District currentDistrict = null;
    private Area currentArea = null;

    /**
     * Restores saved picks by matching the stored ids against the loaded lists, then attaches the
     * three chooser click handlers. A list that is still null is skipped, so its saved id is not
     * restored yet. This method runs again after each chooser reload, and setOnClickListener
     * replaces the earlier handlers instead of adding to them. Restored labels show the Nepali
     * name.
     */
    private void initialiseUserDataChooser() {
        // -1 is the default when nothing was saved; it is also the value written when a level is
        // cleared.
        long stateId = mPreferenceManager.getValue("ELECTION_2074_STATE", -1L);
        long districtId = mPreferenceManager.getValue("ELECTION_2074_DISTRICT", -1L);
        long areaId = mPreferenceManager.getValue("ELECTION_2074_AREA", -1L);
        if (mStates != null) {
            for (State state : mStates.getStates()) {
                // The first id match wins, and the loop stops there.
                if (stateId == state.getId()) {
                    currentState = state;
                    mStateChooser.setText(currentState.getNepaliName());
                    break;
                }
            }
        }

        if (mDistricts != null) {
            for (District district : mDistricts.getDistricts()) {
                if (districtId == district.getId()) {
                    currentDistrict = district;
                    mDistrictChooser.setText(currentDistrict.getNepaliName());
                    break;
                }
            }
        }
        // An area is restored only when the state list is loaded as well as the area list.
        if (mStates != null && mAreas != null) {
            for (Area area : mAreas.getAreas()) {
                if (areaId == area.getId()) {
                    currentArea = area;
                    mAreaChooser.setText(currentArea.getNepaliName());
                    break;
                }
            }
        }

        // When no state list is available, a tap asks KeyValueUtil to update the states key and
        // shows no popup. The handler for the reloaded key later fills the list through
        // loadChooserData.
        mStateChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mStates == null || mStates.getStates() == null || mStates.getStates().isEmpty()) {
                    KeyValueUtil.requestKeyUpdate(HamroApplication.getAppContext(), ElectionDetails.getKey("states"), ElectionDetails.getKVUrl(), false);
                    return;
                }
                List<String> stateNames = new ArrayList<>();
                for (State state : mStates.getStates()) {
                    // The title is the Nepali name when the language code is "ne" and the English
                    // name otherwise. onUserSelectedArea makes the same choice when it maps a
                    // title back to a state, so both places must agree.
                    stateNames.add(LanguageUtility.getCurrentLanguage(getContext()).equals("ne") ? state.getNepaliName() : state.getEnglishName());
                }

                initiateDataChoosePopup(mStateChooser, stateNames, "state");
            }
        });

        mDistrictChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the state chooser: with no district list, ask for the districts
                // key and return.
                if (mDistricts == null || mDistricts.getDistricts() == null || mDistricts.getDistricts().isEmpty()) {
                    KeyValueUtil.requestKeyUpdate(HamroApplication.getAppContext(), ElectionDetails.getKey("districts"), ElectionDetails.getKVUrl(), false);
                    return;
                }
                List<String> districtNames = new ArrayList<>();
                for (District district : mDistricts.getDistricts()) {
                    // When a state is chosen, districts of other states are skipped; with no
                    // state, every district is listed.
                    if (currentState != null && currentState.getId() != district.getStateId()) {
                        continue;
                    }
                    districtNames.add(LanguageUtility.getCurrentLanguage(getContext()).equals("ne") ? district.getNepaliName() : district.getEnglishName());
                }
                initiateDataChoosePopup(mDistrictChooser, districtNames, "district");
            }
        });

        mAreaChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAreas == null || mAreas.getAreas() == null || mAreas.getAreas().isEmpty()) {
                    KeyValueUtil.requestKeyUpdate(HamroApplication.getAppContext(), ElectionDetails.getKey("areas"), ElectionDetails.getKVUrl(), false);
                    return;
                }
                List<String> areaNames = new ArrayList<>();
                // Example: state 3 is chosen and no district. An area with state id 3 is kept, and
                // one with state id 5 is skipped. If district 12 is also chosen, only areas whose
                // district id is 12 stay, whatever their state id.
                for (Area area : mAreas.getAreas()) {
                    // Without a selected state all areas are listed; otherwise filter by district, or by state if no district is chosen
                    if (currentState != null &&
                            (currentDistrict != null || area.getStateId() != currentState.getId()) &&
                            (currentDistrict == null || area.getDistrictId() != currentDistrict.getId())) {
                        continue;
                    }
                    // The menu title is "district name + space + area name" in the current
                    // language. onUserSelectedArea rebuilds the same string to find the area, so
                    // both places must keep this format.
                    areaNames.add(LanguageUtility.getCurrentLanguage(getContext()).equals("ne") ? area.getDistrictName() + " " + area.getNepaliName() : area.getDistrictEnglishName() + " " + area.getEnglishName());
                }
                initiateDataChoosePopup(mAreaChooser, areaNames, "area");
            }
        });
    }

    /**
     * Shows a popup anchored at btn with one item per name. After a pick it keeps the three levels
     * consistent. A new state clears the district and the area. A new district sets its own state
     * and clears the area. A new area sets its state and its district and keeps itself. Trace for
     * an area pick: the area is applied from the title, then its state name and its district name
     * are applied, then the handler returns.
     */
    private void initiateDataChoosePopup(final View btn, List<String> optionNames, final String type) {
        PopupMenu popupMenu = new PopupMenu(getContext(), btn);
        for (String name : optionNames) {
            popupMenu.getMenu().add(name);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The menu title is the displayed text, and onUserSelectedArea maps it back to a
                // model by comparing names. For states and districts the last equal name wins; for
                // areas the first one wins.
                onUserSelectedArea((String) menuItem.getTitle(), type);
                if (type.toLowerCase().equals("state")) {
                    // With no current state there is nothing to cascade, so the district and area
                    // are left as they are.
                    if (currentState == null) {
                        return true;
                    }
                    // Clears the district; the shared step at the end of the handler then clears
                    // the area.
                    onUserSelectedArea("", "district");
                } else if (type.toLowerCase().equals("district")) {
                    if (currentDistrict == null) {
                        return true;
                    }
                    // Uses the state name in the same language as the state popup, so the name
                    // lookup in onUserSelectedArea can find the state.
                    String state = "ne".equalsIgnoreCase(LanguageUtility.getCurrentLanguage(getContext())) ? currentDistrict.getStateName() : currentDistrict.getStateEnglishName();
                    onUserSelectedArea(state, "state");
                } else {
                    if (currentArea == null) {
                        return true;
                    }
                    String language = LanguageUtility.getCurrentLanguage(getContext());
                    String state = "ne".equalsIgnoreCase(language) ? currentArea.getStateName() : currentArea.getStateEnglishName();
                    String district = "ne".equalsIgnoreCase(language) ? currentArea.getDistrictName() : currentArea.getDistrictEnglishName();
                    onUserSelectedArea(state, "state");
                    onUserSelectedArea(district, "district");
                    // Returns early so the area just chosen is not cleared by the shared step
                    // below.
                    return true;
                }
                // Reached only after a state or district pick, since a change at a higher level
                // makes the chosen area invalid.
                onUserSelectedArea("", "area");
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Reads the selected_result value on a worker and parses it. Then, on the main thread, it
     * shows the area list container only when there are results and passes the list to the
     * adapter. When result display is switched off, the container is hidden and nothing is read.
     */
    private void loadAreaResult() {
        if (ElectionDetails.shouldShowElection2074Result()) {
            Tasks.execute(new Runnable() {
                @Override
                public void run() {
                    KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(getContext());
                    Gson gson = new Gson();
                    // Gson returns null for a null or empty input string. The empty
                    // HomeAreaBasedResult below gives the posted step an object to read.
                    HomeAreaBasedResult result = gson.fromJson(keyValueAdaptor.getValue(ElectionDetails.getKey("selected_result")), HomeAreaBasedResult.class);
                    if (result == null) {
                        result = new HomeAreaBasedResult();
                    }
                    mAreaBasedResult = result;
                    // View changes must run on the main thread, so the parsed result is handed
                    // over through a Handler on the main looper.
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the whole section when there are no area results instead of
                            // showing an empty horizontal list.
                            if (mAreaBasedResult.getAreaResults().isEmpty()) {

                                mAreaResultContainer.setVisibility(View.GONE);
                            } else {
                                mAreaResultContainer.setVisibility(View.VISIBLE);
                            }
                            mAreaBasedResultAdapter.setResult(mAreaBasedResult.getAreaResults());
                        }
                    });
                }
            });
        } else {
            mAreaResultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Parses all three chooser lists on a worker and then re-runs initialiseUserDataChooser on the
     * main thread, so saved picks can be matched once the data exists. Any of the three may stay
     * null if its key has no value.
     */
    private void loadChooserData() {
        Tasks.execute(new Runnable() {
            @Override
            public void run() {
                KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(getContext());
                Gson gson = new Gson();
                mStates = gson.fromJson(keyValueAdaptor.getValue(ElectionDetails.getKey("states")), StateResult.class);
                mDistricts = gson.fromJson(keyValueAdaptor.getValue(ElectionDetails.getKey("districts")), DistrictResult.class);
                mAreas = gson.fromJson(keyValueAdaptor.getValue(ElectionDetails.getKey("areas")), AreaResult.class);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initialiseUserDataChooser();
                    }
                });
            }
        });
    }

    /**
     * Follows the same worker-then-main pattern for featured_content. Each of the two lists
     * controls its own container. The data and footer layout are set only when a list is
     * non-empty; the footer clicks are wired in onCreateView.
     */
    private void loadFeaturedResult() {
        LogUtils.LOGD(TAG, "Load Featured Result");
        Tasks.execute(new Runnable() {
            @Override
            public void run() {
                KeyValueAdaptor keyValueAdaptor = new KeyValueAdaptor(getContext());
                Gson gson = new Gson();
                HomeFeaturedResult result = gson.fromJson(keyValueAdaptor.getValue(ElectionDetails.getKey("featured_content")), HomeFeaturedResult.class);
                if (result == null) {
                    result = new HomeFeaturedResult();
                }
                mFeaturedResult = result;
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFeaturedResult.getFeaturedCandidates().isEmpty()) {
                            mFeaturedCandidatesContainer.setVisibility(View.GONE);
                        } else {
                            mFeaturedCandidatesContainer.setVisibility(View.VISIBLE);
                            mFeaturedCandidateListAdapter.setResult(mFeaturedResult.getFeaturedCandidates());
                            mFeaturedCandidateListAdapter.setFooterLayout(R.layout.layout_election_v3_candidate_synopsis_footer);
                        }

                        if (mFeaturedResult.getFeaturedDistricts().isEmpty()) {
                            mFeaturedDistrictContainer.setVisibility(View.GONE);
                        } else {
                            mFeaturedDistrictContainer.setVisibility(View.VISIBLE);
                            mFeaturedDistrictListAdapter.setDistricts(mFeaturedResult.getFeaturedDistricts());
                            mFeaturedDistrictListAdapter.setFooterLayout(R.layout.layout_election_v3_district_synopsis_footer);
                        }

                    }
                });
            }
        });
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ElectionHomeFragment newInstance() {
        return newInstance(new Bundle());
    }

    /**
     * Arguments go through setArguments, so Android hands them back when it re-creates the
     * fragment.
     */
    public static ElectionHomeFragment newInstance(Bundle args) {
        ElectionHomeFragment fragment = new ElectionHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a displayed name back to a model at the given level, then updates the label, the
     * current field and the saved id. An empty name clears that level: the label shows its hint
     * and -1 is saved. Matching rebuilds each entry's display text in the current language, so it
     * must be built exactly as the popups build it. The type is lower-cased before the switch.
     */
    private void onUserSelectedArea(String name, String type) {
        switch (type.toLowerCase()) {
            case "state":
                if (!TextUtils.isEmpty(name)) {
                    // The label shows the name even when no state matches; in that case
                    // currentState keeps its previous value.
                    mStateChooser.setText(name);
                    for (State state : mStates.getStates()) {
                        String stateName = LanguageUtility.getCurrentLanguage(getContext()).equals("ne") ? state.getNepaliName() : state.getEnglishName();
                        if (stateName.equals(name)) {
                            currentState = state;
                            mPreferenceManager.saveValue("ELECTION_2074_STATE", currentState.getId());

                        }
                    }
                } else {
                    currentState = null;
                    mPreferenceManager.saveValue("ELECTION_2074_STATE", -1L);

                    // Writes the hint as the label's real text, so the label looks like its
                    // placeholder again.
                    mStateChooser.setText(mStateChooser.getHint());
                }
                break;
            case "area":
                if (!TextUtils.isEmpty(name)) {
                    mAreaChooser.setText(name);
                    for (Area area : mAreas.getAreas()) {
                        // Example: in Nepali, a district named A with an area named 2 gives "A 2".
                        // That is the same string the area popup offered, so the two compare
                        // equal.
                        String areaName = LanguageUtility.getCurrentLanguage(getContext()).equals("ne") ? area.getDistrictName() + " " + area.getNepaliName() : area.getDistrictEnglishName() + " " + area.getEnglishName();
                        if (areaName.equals(name)) {
                            currentArea = area;
                            mPreferenceManager.saveValue("ELECTION_2074_AREA", currentArea.getId());
                            // Stops at the first area whose display text matches.
                            break;
                        }
                    }
                } else {
                    currentArea = null;
                    mAreaChooser.setText(mAreaChooser.getHint());
                    mPreferenceManager.saveValue("ELECTION_2074_AREA", -1L);
                }
                break;
            case "district":
            // The default case shares this branch, so any type other than state or area is treated
            // as a district.
            default:
                if (!TextUtils.isEmpty(name)) {
                    mDistrictChooser.setText(name);
                    for (District district : mDistricts.getDistricts()) {
                        String districtName = LanguageUtility.getCurrentLanguage(getContext()).equals("ne") ? district.getNepaliName() : district.getEnglishName();
                        if (districtName.equals(name)) {
                            currentDistrict = district;
                            mPreferenceManager.saveValue("ELECTION_2074_DISTRICT", currentDistrict.getId());
                        }
                    }
                } else {
                    currentDistrict = null;
                    mPreferenceManager.saveValue("ELECTION_2074_DISTRICT", -1L);
                    mDistrictChooser.setText(mDistrictChooser.getHint());
                }
                break;
        }
    }

    /**
     * Routes each delivered key. The result key is parsed and rendered straight into the summary
     * and news views. selected_result and featured_content each start their own loader. States,
     * districts and areas all start one reload of the three chooser lists.
     */
    @Override
    public void OnKeyValueDataLoaded(String key, Object value) {
        if (key.equals(ElectionDetails.getKey("result"))) {
            Gson gson = new Gson();
            // String.valueOf turns a null value into the text "null", which Gson parses as null,
            // so the empty fallback below covers that case too.
            ElectionSummaryDto summary = gson.fromJson(String.valueOf(value), ElectionSummaryDto.class);
            if (summary == null) {
                summary = new ElectionSummaryDto();
            }
            mSummary = summary;
            News news = mSummary.getNews();

            // The summary and news views are given new data and re-rendered in place; their views
            // were added to the containers in onCreateView.
            mSummaryView.setElectionSummary(mSummary);
            mSummaryView.renderView();

            mNewsView.setNews(news);
            mNewsView.renderView();
        } else if (key.equals(ElectionDetails.getKey("selected_result"))) {
            // Stored results changed, so they are read again from the key-value store rather than
            // from value.
            loadAreaResult();
        } else if (key.equals(ElectionDetails.getKey("featured_content"))) {
            loadFeaturedResult();
        } else if (key.equalsIgnoreCase(ElectionDetails.getKey("states")) || key.equalsIgnoreCase(ElectionDetails.getKey("areas")) || key.equalsIgnoreCase(ElectionDetails.getKey("districts"))) {
            loadChooserData();
        }
    }

    /**
     * The ad unit ids come from string resources, and the tracking name comes from
     * getFragmentTrackingName.
     */
    @Override
    public AdConfig getAdConfig() {
        return new AdConfig(getFragmentTrackingName(), getString(R.string.ad_unit_election_home_admob), getString(R.string.ad_unit_election_home_fb), getString(R.string.ad_unit_home_screen_mopub), getString(R.string.ad_unit_home_screen_admob_fallback));
    }

    @Override
    public String getFragmentTrackingName() {
        return TAG;
    }

    /**
     * Each opener passes a path to ElectionDetails.startDeepLinkEvent; this one uses the news
     * path.
     */
    private void openNewResult() {
        ElectionDetails.startDeepLinkEvent(getContext(), "news");
    }

    private void openMoreInfo() {
        ElectionDetails.startDeepLinkEvent(getContext(), "info");
    }

    /**
     * Detail openers add the selected id as a query parameter; for example, area id 42 gives
     * "areas?area=42".
     */
    private void openAreaDetail(Area currentArea) {
        ElectionDetails.startDeepLinkEvent(getContext(), "areas?area=" + currentArea.getId());

    }

    /**
     * A state is shown through the districts path, filtered by the state id.
     */
    private void openStateDetail(State currentState) {
        ElectionDetails.startDeepLinkEvent(getContext(), "districts?state=" + currentState.getId());
    }

    private void openDistrictDetail(District currentDistrict) {
        ElectionDetails.startDeepLinkEvent(getContext(), "districts?district=" + currentDistrict.getId());

    }

    /**
     * The keys this fragment asks the key-value store for. OnKeyValueDataLoaded has a branch for
     * every one of them.
     */
    @Override
    public String[] getKeys() {
        return new String[]{ElectionDetails.getKey("result"), ElectionDetails.getKey("selected_result"), ElectionDetails.getKey("featured_content"), ElectionDetails.getKey("areas"), ElectionDetails.getKey("states"), ElectionDetails.getKey("districts")};
    }

    /**
     * Finds the views and builds the summary, news and quick-link sub-views into their containers.
     * It sets up three horizontal lists and hides the three result sections until data shows
     * otherwise. Then it starts the three loads and wires the click handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_election_v3_summary, container, false);
        mScrollContainer = view.findViewById(R.id.scroll_container);
        mSummaryContainer = view.findViewById(R.id.summary_container);
        mNewsContainer = view.findViewById(R.id.news_container);
        mAreaBasedResultList = view.findViewById(R.id.area_based_results_list);
        mFeaturedCandidateList = view.findViewById(R.id.featured_candidates);
        mFeaturedDistrictList = view.findViewById(R.id.featured_districts);
        mAreaResultContainer = view.findViewById(R.id.area_based_results_container);
        mFeaturedCandidatesContainer = view.findViewById(R.id.featured_candidates_container);
        mFeaturedDistrictContainer = view.findViewById(R.id.featured_districts_container);
        mStateChooser = view.findViewById(R.id.state_chooser);
        mDistrictChooser = view.findViewById(R.id.district_chooser);
        mAreaChooser = view.findViewById(R.id.area_chooser);
        mChooserButton = view.findViewById(R.id.confirm_chooser);
        mNewResult = view.findViewById(R.id.new_updates);
        mMoreInfo = view.findViewById(R.id.more_info);
        mCoopContainer = view.findViewById(R.id.coop_footer);
        mSearchBar = view.findViewById(R.id.search);

        // This must exist before initialiseUserDataChooser runs near the end of setup and before
        // any chooser pick is saved.
        mPreferenceManager = new HamroPreferenceManager(getContext());
        mSummaryView = new ElectionSummaryView(mSummaryContainer, R.layout.layout_election_v3_summary, false);
        mSummaryView.createView();
        // Rendered once with no data, so the card has content before the result key arrives.
        mSummaryView.renderView();
        // The container is emptied first so that only the generated view sits inside it.
        mSummaryContainer.removeAllViews();
        mSummaryContainer.addView(mSummaryView.getView());
        // When result display is off, the summary card stays built but hidden.
        if (!ElectionDetails.shouldShowElection2074Result()) {
            mSummaryContainer.setVisibility(View.GONE);
        }

        mNewsView = new ElectionNewsView(mNewsContainer, R.layout.layout_election_v3_news);
        mNewsView.createView();
        mNewsView.renderView();
        mNewsContainer.removeAllViews();
        mNewsContainer.addView(mNewsView.getView());

        ViewGroup quickLinkContainer = view.findViewById(R.id.summary_quickLink);
        ElectionView quickLinkView = new ElectionQuickLinkView(quickLinkContainer, R.layout.layout_election_quick_links, false);
        quickLinkView.createView();
        quickLinkContainer.removeAllViews();
        quickLinkContainer.addView(quickLinkView.getView());

        mAreaBasedResultAdapter = new AreaBasedResultAdapter(R.layout.layout_election_v3_top_localbody_single);
        mAreaBasedResultList.setAdapter(mAreaBasedResultAdapter);
        mAreaBasedResultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper makes the horizontal list settle with one card in place after each
        // swipe.
        new PagerSnapHelper().attachToRecyclerView(mAreaBasedResultList);

        // Anonymous subclass so that tapping the footer card opens the parties deep link.
        mFeaturedCandidateListAdapter = new CandidateListAdapter(R.layout.layout_election_v3_candidate_synopsis) {
            @Override
            protected void bindFooterHolder(HeaderFooterViewHolder holder, int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ElectionDetails.startDeepLinkEvent(ElectionHomeFragment.this.getContext(), "parties");
                    }
                });
            }
        };
        mFeaturedCandidateList.setAdapter(mFeaturedCandidateListAdapter);
        mFeaturedCandidateList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Anonymous subclass so that tapping the footer card opens the districts list.
        mFeaturedDistrictListAdapter = new DistrictListAdapter(R.layout.layout_election_v3_district_synopsis) {
            @Override
            protected void bindFooterHolder(HeaderFooterViewHolder holder, int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ElectionDetails.startDeepLinkEvent(ElectionHomeFragment.this.getContext(), "districts");
                    }
                });
            }
        };
        mFeaturedDistrictList.setAdapter(mFeaturedDistrictListAdapter);
        mFeaturedDistrictList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));


        // All three start hidden; each load method shows a section only when its list is
        // non-empty.
        mAreaResultContainer.setVisibility(View.GONE);
        mFeaturedCandidatesContainer.setVisibility(View.GONE);
        mFeaturedDistrictContainer.setVisibility(View.GONE);

        // The loads run on workers, so initialiseUserDataChooser just below may still see null
        // lists and only attach listeners. loadChooserData calls it again once parsing is done.
        loadChooserData();
        loadAreaResult();
        loadFeaturedResult();
        initialiseUserDataChooser();

        // Click listeners
        mNewResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewResult();
            }
        });
        mMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMoreInfo();
            }
        });

        mCoopContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ElectionDetails.openCoopApp();
            }
        });
        mSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ElectionSearchActivity.class));
            }
        });
        // Opens the most specific choice: area before district before state. With nothing chosen,
        // the tap does nothing.
        mChooserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentArea != null) {
                    openAreaDetail(currentArea);
                } else if (currentDistrict != null) {
                    openDistrictDetail(currentDistrict);
                } else if (currentState != null) {
                    openStateDetail(currentState);
                }
            }
        });
        //Facebook button
        FrameLayout facebookOpenButton = view.findViewById(R.id.fb_share_btn);
        // Opens the Facebook share dialog for the election link.
        facebookOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFacebook();
            }
        });
        // Starts an email invitation to friends.
        Button refer = view.findViewById(R.id.emailBtn);
        refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                referToFriend();
            }
        });

        return view;
    }

    /**
     * Builds a link share with a fixed Nepali description and a content URL. It shows the Facebook
     * share dialog from this fragment, then logs an invite share event.
     */
    private void sendFacebook() {
        getSharableContent();
        String quote = "प्रतिनिधिसभा र प्रदेशसभा चुनाव २०७४ सम्बन्धि सम्पूर्ण जानकारी र मतगणनाका ताजा अपडेट अब उज्यालो अनलाइन र हाम्रो पात्रोमा ।";
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentDescription(quote);
        builder.setContentUrl(Uri.parse("vote.portal-one.example"));
        ShareLinkContent shareLinkContent = builder.build();
        ShareDialog.show(this, shareLinkContent);
        Analytics.sendElectionShare("invite", "facebook");
    }

    /**
     * Starts from the generic sharable and overrides only its title and description with fixed
     * Nepali text.
     */
    @Override
    public Sharable getSharableContent() {
        Sharable sharable = ElectionDetails.generateGenericSharable();
        sharable.title = "चुनावको नतिजा अब हाम्रो पात्रोमै";
        sharable.description = "चुनाव २०७४ को ताजा नतिजाहरू";
        return sharable;
    }

    /**
     * Unregisters from the UI bus so no events reach the fragment while it is paused. It is paired
     * with the register call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUIBusInstance().unregister(this);
    }

    /**
     * Registers for UI bus events and then calls refreshDataIfRequired each time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUIBusInstance().register(this);
        refreshDataIfRequired();
    }

    /**
     * Opens an email composer with a fixed Nepali subject and an HTML body that lists the links.
     * ACTION_SENDTO with a mailto: URI aims the intent at email apps.
     */
    protected void referToFriend() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "प्रतिनिधिसभा र प्रदेशसभाको नतिजा अब उज्यालो अनलाइन र हाम्रो पात्रोमा ।");
        emailIntent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml("<html><body>" + "प्रतिनिधिसभा र प्रदेशसभा चुनाव २०७४ सम्बन्धि सम्पूर्ण जानकारी र मतगणनाका ताजा अपडेट र चुनाव सम्बन्धि सम्पूर्ण जानकारी लिन तलका लिंक क्लिक गर्नुहोस् ।"
                        + "<br/><br/>vote.portal-one.example"
                        + "<br/>https://play.google.com/store/apps/details?id=com.sellavel"
                        + "<br/><br/>vote.portal-two.example"
                        + "<br/>https://play.google.com/store/apps/details?id=com.norvofen"
                        + "<br/><br/>तपाई पनि आजै यो इमेल धेरै भन्दा धेरै साथीहरु माझ पुर्याउन सहयोग गर्नुहोला । "
                        + "<br/><br/>धन्यवाद" + "</body></html>"));
        // resolveActivity returns null when no app can handle the intent. Starting it anyway would
        // throw ActivityNotFoundException, so in that case the tap does nothing.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    /**
     * Opens the info deep link, the same target as openMoreInfo.
     */
    private void showMoreInformation() {
        ElectionDetails.startDeepLinkEvent(getContext(), "info");
    }
}
