/*
 * Gives the English and Nepali display names of a model.
 */
package com.sellavel.election.nepalelection2074.models;

public interface Translatable {

    String getEnglishName();

    String getNepaliName();
}
