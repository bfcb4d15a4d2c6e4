/*
 * Wraps a district, area, state, party or candidate, or a titled group of other entries, as one
 * search-list entry with English and Nepali names, id, icon and info text. Each entity constructor
 * copies names and id and sets type; the group constructor fills only the header fields, the child
 * list and searchableType. similarity scores a query against both names by an edit-distance ratio,
 * checking English first. Equality and hashing use only type and id, so entries from different
 * sources with the same id stay distinct.
 */
package com.sellavel.election.nepalelection2074.models;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchableContent implements Translatable {
    /**
     * The SEARCHABLE_TYPE_* values set the entry's role in the list (stored in searchableType);
     * the TYPE_* values set which entity it came from (stored in type). The two number ranges
     * overlap and are only meaningful in their own field.
     */
    public static final int SEARCHABLE_TYPE_FEATURED_AREA = 4;
    public static final int SEARCHABLE_TYPE_FEATURED_CANDIDATE = 2;
    public static final int SEARCHABLE_TYPE_FEATURED_DISTRICT = 3;
    public static final int SEARCHABLE_TYPE_HISTORY = 1;
    public static final int SEARCHABLE_TYPE_ITEM = 0;
    public static final int TYPE_AREA = 4;
    public static final int TYPE_CANDIDATE = 3;
    public static final int TYPE_DISTRICT = 1;
    public static final int TYPE_PARTY = 0;
    public static final int TYPE_STATE = 2;
    /**
     * Gson TypeToken capturing the generic ArrayList<SearchableContent> type, which a plain class
     * literal cannot express, for (de)serialising whole lists.
     */
    public static final Type LIST_TYPE_TOKEN = new TypeToken<ArrayList<SearchableContent>>() {
    }.getType();
    private String englishInfo;
    private String englishName;
    private long id;
    private String icon;
    private String info;
    private String name;
    private String headerName;
    private String englishHeaderName;
    private List<SearchableContent> childSearchables;
    private int type;
    private int searchableType = SEARCHABLE_TYPE_ITEM;

    public SearchableContent(District district) {
        this.englishName = district.getEnglishName();
        this.name = district.getNepaliName();
        this.id = district.getId();
        this.icon = district.getIcon();
        type = TYPE_DISTRICT;
    }

    public SearchableContent(Area area) {
        // The district name is prefixed in both languages, so an area reads as "District, Area"
        // and searches match on the district too.
        this.englishName = area.getDistrictEnglishName() + ", " + area.getEnglishName();
        this.name = area.getDistrictName() + ", " + area.getNepaliName();
        this.id = area.getId();
        type = TYPE_AREA;
    }

    public SearchableContent(State state) {
        this.englishName = state.getEnglishName();
        this.name = state.getNepaliName();
        this.id = state.getId();
        type = TYPE_STATE;
    }

    public SearchableContent(Party party) {
        this.englishName = party.getEnglishName();
        this.name = party.getNepaliName();
        this.id = party.getId();
        this.icon = party.getSymbol();
        type = TYPE_PARTY;
    }

    public SearchableContent(Candidate candidate) {
        this.englishName = candidate.getEnglishName();
        this.name = candidate.getNepaliName();
        this.id = candidate.getId();
        this.icon = candidate.getImageUrl();
        type = TYPE_CANDIDATE;
        this.info = candidate.getPartyName() + ", " + candidate.getAreaName();
    }

    /**
     * Group entry: the same header text is used for both languages, while name, id and type keep
     * their defaults (null, 0 and 0).
     */
    public SearchableContent(String headerName, List<SearchableContent> childSearchables, int searchableType) {
        this.headerName = headerName;
        this.englishHeaderName = headerName;
        this.searchableType = searchableType;
        this.childSearchables = childSearchables;
    }

    /**
     * Case-insensitive Levenshtein distance using one row array. At column j, costs[j-1] still
     * holds the previous row's diagonal value, costs[j] the value above and lastValue the value to
     * the left; the finished cell is written back one index behind. Example: "Cat" vs "cut"
     * lowercases to one substitution, giving 1.
     */
    private static int editDistance(String word1, String word2) {
        word1 = word1.toLowerCase();
        word2 = word2.toLowerCase();

        int costs[] = new int[word2.length() + 1];
        for (int i = 0; i <= word1.length(); i++) {
            int lastValue = i;
            for (int j = 0; j <= word2.length(); j++) {
                if (i == 0) costs[j] = j;
                else {
                    if (j > 0) {
                        int newValue = costs[j - 1];
                        if (word1.charAt(i - 1) != word2.charAt(j - 1))
                            newValue = Math.min(Math.min(newValue, lastValue),
                                    costs[j]) + 1;
                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }
            }
            // Stores the last column of the row just finished; row 0 already holds it from
            // costs[j] = j.
            if (i > 0)
                costs[word2.length()] = lastValue;
        }
        return costs[word2.length()];
    }

    /**
     * Ratio of matching characters to the longer string's length, from 0.0 to 1.0, since the
     * distance never exceeds that length. Example: "kathmandu" (9) vs "kathmand" (distance 1)
     * gives 8/9, about 0.89. Both arguments must be non-null.
     */
    private double findSimilarity(String x, String y) {
        if (x.length() < y.length()) {
            String tmp = x;
            x = y;
            y = tmp;
        }

        int length = x.length();
        if (length == 0) return 1.0; /* both strings are zero length */
        return (length - editDistance(x, y)) / (double) length;

    }

    /**
     * Matches only on type and id; names, icon and header fields are ignored, so it stays
     * consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SearchableContent.class != o.getClass()) return false;

        SearchableContent that = (SearchableContent) o;

        if (type != that.type) return false;
        return id == that.id;
    }

    public List<SearchableContent> getChildSearchables() {
        return childSearchables;
    }

    public String getEnglishInfo() {
        return englishInfo;
    }

    @Override
    public String getEnglishName() {
        return englishName;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getNepaliName() {
        return name;
    }

    public int getSearchableType() {
        return searchableType;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int result = type;
        // Folds the 64-bit id into an int by xoring its high and low halves, in the usual
        // 31-multiplier pattern.
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    public void setChildSearchables(List<SearchableContent> childSearchables) {
        this.childSearchables = childSearchables;
    }

    public void setEnglishInfo(String englishInfo) {
        this.englishInfo = englishInfo;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public void setSearchableType(int searchableType) {
        this.searchableType = searchableType;
    }

    /**
     * The English name is scored first and returned at once on an exact match. Otherwise the
     * Nepali name is scored, and the higher of the two is returned. Needs both englishName and
     * name to be set, which group entries built by the header constructor do not do.
     */
    public double similarity(String query) {
        double englishSimilarity = findSimilarity(this.englishName, query);
        if (englishSimilarity == 1.0) return englishSimilarity;
        double nepaliSimilarity = findSimilarity(this.name, query);
        if (nepaliSimilarity == 1.0) return nepaliSimilarity;
        // A zero Nepali score means no overlap, so the English score is returned; since scores are
        // never negative, this equals the max below.
        if (nepaliSimilarity == 0.0) return englishSimilarity;
        return Math.max(englishSimilarity, nepaliSimilarity);
    }
}
