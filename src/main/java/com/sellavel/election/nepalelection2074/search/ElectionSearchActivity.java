/*
 * Loads states, districts, areas, parties and featured candidates from JSON in the key-value store
 * on a background task, wraps each as a SearchableContent and hands the combined list to the main
 * thread. Every text change reruns search over that list, keeping names that contain the query or
 * score at least MIN_SIMILARITY, sorted by score and cut to MAX_RESULTS. Tapping a row turns the
 * item's type and id into a deep-link path for ElectionDetails. Until loading ends the list is
 * empty; afterwards the current input is searched again.
 */
package com.sellavel.election.nepalelection2074.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norvofen.common.sync.KeyValueAdaptor;
import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.Tasks;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Area;
import com.sellavel.election.nepalelection2074.models.AreaResult;
import com.sellavel.election.nepalelection2074.models.Candidate;
import com.sellavel.election.nepalelection2074.models.District;
import com.sellavel.election.nepalelection2074.models.DistrictResult;
import com.sellavel.election.nepalelection2074.models.HomeFeaturedResult;
import com.sellavel.election.nepalelection2074.models.Party;
import com.sellavel.election.nepalelection2074.models.PartyResult;
import com.sellavel.election.nepalelection2074.models.SearchableContent;
import com.sellavel.election.nepalelection2074.models.State;
import com.sellavel.election.nepalelection2074.models.StateResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the stored states, districts, areas, parties and featured candidates by name, English
 * or Nepali; a result opens its election screen.
 */
public class ElectionSearchActivity extends HPBaseActivity implements SearchListener {
    /**
     * Threshold for the score alone; a name that contains the query passes whatever its score.
     */
    private static final double MIN_SIMILARITY = 0.6;
    /**
     * Matches beyond this count are dropped after sorting, so the lowest-scored ones go.
     */
    private static final int MAX_RESULTS = 20;
    /**
     * Replaced only on the main thread once the background load ends, and read there by search.
     */
    private final List<SearchableContent> mSearchables = new ArrayList<>();
    /**
     * Backs the adapter and is replaced as a whole on each search or abort.
     */
    private final List<SearchableContent> mResults = new ArrayList<>();
    private ResultAdapter mAdapter;
    private EditText mSearchInput;

    @Override
    protected int getSelfNavigationItemID() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_election_search);
        mSearchInput = findViewById(R.id.search_input);
        RecyclerView list = findViewById(R.id.search_results);
        mAdapter = new ResultAdapter();
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, on the main thread, over the full searchable list.
                search(s.toString());
            }
        });
        // Loading starts after the listener is attached; text typed before it ends searches an
        // empty list, and the search posted after loading catches up.
        loadSearchables();
    }

    private void loadSearchables() {
        final KeyValueAdaptor adaptor = new KeyValueAdaptor(getApplicationContext());
        Tasks.execute(new Runnable() {
            @Override
            public void run() {
                // Built off the main thread as a local list, so mSearchables is swapped only when
                // every group has been read.
                final List<SearchableContent> searchables = new ArrayList<>();
                Gson gson = new Gson();
                // Gson returns null for a null string, so a group with no stored value is skipped
                // instead of failing.
                StateResult states = gson.fromJson(adaptor.getValue(ElectionDetails.getKey("states")), StateResult.class);
                if (states != null) {
                    for (State state : states.getStates()) {
                        searchables.add(new SearchableContent(state));
                    }
                }
                DistrictResult districts = gson.fromJson(adaptor.getValue(ElectionDetails.getKey("districts")), DistrictResult.class);
                if (districts != null) {
                    for (District district : districts.getDistricts()) {
                        searchables.add(new SearchableContent(district));
                    }
                }
                AreaResult areas = gson.fromJson(adaptor.getValue(ElectionDetails.getKey("areas")), AreaResult.class);
                if (areas != null) {
                    for (Area area : areas.getAreas()) {
                        searchables.add(new SearchableContent(area));
                    }
                }
                PartyResult parties = gson.fromJson(adaptor.getValue(ElectionDetails.getKey("parties", "result")), PartyResult.class);
                if (parties != null) {
                    for (Party party : parties.getParties()) {
                        searchables.add(new SearchableContent(party));
                    }
                }
                HomeFeaturedResult featured = gson.fromJson(adaptor.getValue(ElectionDetails.getKey("featured_content")), HomeFeaturedResult.class);
                if (featured != null) {
                    for (Candidate candidate : featured.getFeaturedCandidates()) {
                        searchables.add(new SearchableContent(candidate));
                    }
                }
                // Posting to the main looper moves the swap and the new search onto the thread
                // that reads the list and drives the adapter.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mSearchables.clear();
                        mSearchables.addAll(searchables);
                        // Searches whatever was typed while loading, so early input still gets
                        // results.
                        search(mSearchInput.getText().toString());
                    }
                });
            }
        });
    }

    /**
     * Names that hold the keyword, or are close to it, best first.
     */
    private void search(final String keyword) {
        // Trimming only decides emptiness and matching; the untrimmed keyword is what reaches the
        // callbacks.
        String query = keyword.trim();
        if (query.isEmpty()) {
            // Blank or whitespace-only input clears the results instead of matching every item.
            onSearchAborted(keyword);
            return;
        }
        // Substring matching is case-insensitive because both sides are lowercased; for example "
        // Kath " becomes "kath" and matches an English name "Kathmandu".
        final String lowerQuery = query.toLowerCase();
        List<SearchableContent> found = new ArrayList<>();
        for (SearchableContent searchable : mSearchables) {
            if (contains(searchable.getEnglishName(), lowerQuery) || contains(searchable.getNepaliName(), lowerQuery)
                    || similarity(searchable, query) >= MIN_SIMILARITY) {
                found.add(searchable);
            }
        }
        // Passing b before a to Double.compare sorts by descending score, so a substring match
        // with a low score can land below a close fuzzy match.
        Collections.sort(found, new Comparator<SearchableContent>() {
            @Override
            public int compare(SearchableContent a, SearchableContent b) {
                return Double.compare(similarity(b, lowerQuery), similarity(a, lowerQuery));
            }
        });
        // Example: 35 matches show only the top 20; subList is a view of found, and its items are
        // copied into mResults.
        onSearchResultObtained(keyword, found.size() > MAX_RESULTS ? found.subList(0, MAX_RESULTS) : found);
    }

    /**
     * A null name never matches.
     */
    private static boolean contains(String name, String lowerQuery) {
        return name != null && name.toLowerCase().contains(lowerQuery);
    }

    private static double similarity(SearchableContent searchable, String query) {
        // An item missing either name scores 0, so it can be found only through a substring of the
        // name it has.
        if (searchable.getEnglishName() == null || searchable.getNepaliName() == null) {
            return 0;
        }
        return searchable.similarity(query);
    }

    @Override
    public void onSearchResultObtained(String keywordEntered, List<SearchableContent> results) {
        mResults.clear();
        mResults.addAll(results);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchAborted(String keywordEntered) {
        mResults.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An error is shown the same way as an aborted search: an empty list.
     */
    @Override
    public void onSearchError(String keywordEntered, String message) {
        onSearchAborted(keywordEntered);
    }

    private void openSearchable(SearchableContent searchable) {
        String path;
        // Each type becomes a path with its id as the query value; a state opens the district list
        // filtered by that state. Example: a party with id 7 gives "parties?party=7".
        switch (searchable.getType()) {
            case SearchableContent.TYPE_PARTY:
                path = "parties?party=" + searchable.getId();
                break;
            case SearchableContent.TYPE_DISTRICT:
                path = "districts?district=" + searchable.getId();
                break;
            case SearchableContent.TYPE_STATE:
                path = "districts?state=" + searchable.getId();
                break;
            case SearchableContent.TYPE_CANDIDATE:
                path = "candidates?candidate=" + searchable.getId();
                break;
            case SearchableContent.TYPE_AREA:
            // Areas and any type not listed above open the area screen.
            default:
                path = "areas?area=" + searchable.getId();
                break;
        }
        ElectionDetails.startDeepLinkEvent(this, path);
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultHolder> {
        @Override
        public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_election_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            final SearchableContent searchable = mResults.get(position);
            // Decided at each bind from the current app language; only "ne", in any case, shows
            // the Nepali name, and everything else shows the English one.
            boolean nepali = "ne".equalsIgnoreCase(LanguageUtility.getCurrentLanguage(holder.itemView.getContext()));
            holder.name.setText(nepali ? searchable.getNepaliName() : searchable.getEnglishName());
            holder.info.setText(searchable.getInfo());
            // With no info the second line is hidden instead of left blank.
            holder.info.setVisibility(searchable.getInfo() == null ? View.GONE : View.VISIBLE);
            // A fresh listener on every bind makes a recycled row open the item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSearchable(searchable);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mResults.size();
        }
    }

    private static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView info;

        ResultHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.search_result_name);
            info = itemView.findViewById(R.id.search_result_info);
        }
    }
}
