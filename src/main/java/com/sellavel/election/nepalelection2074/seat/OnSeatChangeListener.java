/*
 * Callback that receives a seat type string when it changes.
 */
package com.sellavel.election.nepalelection2074.seat;

public interface OnSeatChangeListener {
    void onSeatChanged(String seatType);
}
