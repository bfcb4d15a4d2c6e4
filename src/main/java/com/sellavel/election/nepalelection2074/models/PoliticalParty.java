/*
 * Plain public-field model for a party: id, names, short name, symbol and candidate count.
 */
package com.sellavel.election.nepalelection2074.models;

public class PoliticalParty {
    public long id;
    public String name;
    public String englishName;
    public String shortName;
    public String symbol;
    public int candidateCount;
}
