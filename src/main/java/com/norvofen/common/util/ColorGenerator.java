package com.norvofen.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * A palette of colours: a fixed colour per key, or a random one.
 */
public class ColorGenerator {

    public static final ColorGenerator DEFAULT = new ColorGenerator(Arrays.asList(
            0xfff16364,
            0xfff58559,
            0xfff9a43e,
            0xffe4c62e,
            0xff67bf74,
            0xff59a2be,
            0xff2093cd,
            0xffad62a7,
            0xff805781,
            0xff4e5d6c,
            0xff3fa39e,
            0xffd1568a
    ));

    /**
     * Material design 500 shades.
     */
    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xfff44336,
            0xffe91e63,
            0xff9c27b0,
            0xff673ab7,
            0xff3f51b5,
            0xff2196f3,
            0xff03a9f4,
            0xff00bcd4,
            0xff009688,
            0xff4caf50,
            0xff8bc34a,
            0xffff9800,
            0xffff5722,
            0xff795548,
            0xff607d8b
    ));

    /**
     * getColor maps hash codes to positions, so changing the order or size of a palette changes
     * the colour of every key. For example, hash 25 with 12 colours gives index 1.
     */
    private final List<Integer> mColors;
    private final Random mRandom;

    private ColorGenerator(List<Integer> colors) {
        mColors = colors;
        // Seeded from the clock, so random colours differ from run to run.
        mRandom = new Random(System.currentTimeMillis());
    }

    /**
     * The same key always gets the same colour.
     */
    public int getColor(Object key) {
        // Masking the sign bit keeps the index non-negative, even for Integer.MIN_VALUE.
        return mColors.get((key.hashCode() & 0x7fffffff) % mColors.size());
    }

    public int getRandomColor() {
        return mColors.get(mRandom.nextInt(mColors.size()));
    }
}
