/*
 * Gson-filled model for one ticker item. It has a numeric type meant to match the TYPE_ constants,
 * plus an id, timestamp, Nepali and English summaries, symbol, image, links, remarks and a final
 * flag. Equality and hashing use only the id, and LIST_TYPE_TOKEN lets Gson parse a JSON array
 * straight into an ArrayList of tickers. toString turns the item back into JSON.
 */
package com.sellavel.election.nepalelection2074.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ElectionTicker implements Translatable {
    public static final int TYPE_PARTY_WIN = 0;
    public static final int TYPE_CANDIDATE_WIN = 1;
    public static final int TYPE_CANDIDATE_LEAD = 2;
    public static final int TYPE_BREAKING_NEWS = 3;
    public static final int TYPE_CANDIDATE_WIN_SINGLE = 4;

    /**
     * The anonymous TypeToken subclass keeps the generic element type at runtime; Gson needs it to
     * build ElectionTicker elements instead of plain maps.
     */
    public static final Type LIST_TYPE_TOKEN = new TypeToken<ArrayList<ElectionTicker>>() {
    }.getType();

    /**
     * Stored as a long while the TYPE_ constants are ints, so any comparison widens the constant.
     */
    private long type;
    private long id;
    private long timestamp;
    private String summary;
    private String summaryEnglish;
    private String symbol;
    private String candidateImage;
    private String deeplink;
    private String weblink;
    private String remarks;
    private boolean resultFinal;

    public ElectionTicker() {
    }

    /**
     * Equality is by id alone, so tickers with the same id count as duplicates even if their text
     * differs. hashCode follows the id as well.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // An exact class check rather than instanceof, so a subclass instance is never equal to a
        // plain ElectionTicker.
        if (obj == null || ElectionTicker.class != obj.getClass()) {
            return false;
        }
        ElectionTicker ticker = (ElectionTicker) obj;
        if (id != ticker.id) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does. For example, id 5
        // gives 5, which keeps hashCode consistent with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

    public String getCandidateImage() {
        return candidateImage;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getEnglishName() {
        return summaryEnglish;
    }

    public long getId() {
        return id;
    }

    public String getNepaliName() {
        return summary;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummaryEnglish() {
        return summaryEnglish;
    }

    public String getSymbol() {
        return symbol;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getType() {
        return type;
    }

    public String getWeblink() {
        return weblink;
    }

    public boolean isResultFinal() {
        return resultFinal;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call; by Gson's defaults, null fields are left out of the
        // output.
        return new Gson().toJson(this);
    }
}
