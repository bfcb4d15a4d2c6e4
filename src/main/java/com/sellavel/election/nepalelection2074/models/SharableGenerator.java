/*
 * Implemented by anything that can produce its own Sharable content.
 */
package com.sellavel.election.nepalelection2074.models;

public interface SharableGenerator {

    Sharable getSharableContent();
}
