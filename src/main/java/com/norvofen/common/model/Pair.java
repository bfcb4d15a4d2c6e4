/*
 * Holds two values that are fixed at construction. toString gives "(first, second)", for example
 * "(a, 1)". There is no equals or hashCode, so pairs compare by identity.
 */
package com.norvofen.common.model;

/**
 * Immutable pair of two values.
 */
public class Pair<F, S> {
    private final F first;
    private final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
