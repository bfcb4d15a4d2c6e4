/*
 * Flat model for one seat that holds two candidate entries side by side, with the second set of
 * fields suffixed Second. Each entry has a photo, symbol, Nepali and English names, party names
 * and votes, and the seat also carries a final flag and its seat type in two forms.
 */
package com.sellavel.election.nepalelection2074.models;

public class LocalSeatResult {
    public String photo;
    public String symbol;
    public String candidateName;
    public String candidateEnglishName;
    public String partyName;
    public String partyEnglishName;
    public long votes;

    public String photoSecond;
    public String symbolSecond;
    public String candidateNameSecond;
    public String candidateEnglishNameSecond;
    public String partyNameSecond;
    public String partyEnglishNameSecond;
    public long votesSecond;

    public boolean isResultFinal;

    public String seatType;
    public String seatTypeEnglish;

}
