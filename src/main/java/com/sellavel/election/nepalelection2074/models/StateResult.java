/*
 * State that also carries a list of child states.
 */
package com.sellavel.election.nepalelection2074.models;

import java.util.ArrayList;
import java.util.List;

public class StateResult extends State {
    private List<State> states = new ArrayList<>();

    public List<State> getStates() {
        return states;
    }
}
