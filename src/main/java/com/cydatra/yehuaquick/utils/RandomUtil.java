/*
 * Returns random ints in [0, bound) from one shared Random; a bound of zero or less makes nextInt
 * throw.
 */
package com.cydatra.yehuaquick.utils;

import java.util.Random;

public class RandomUtil {

    private static final Random RANDOM = new Random();

    /**
     * 0（含）到bound（不含）之间的随机数
     */
    public static int getRandomNum(int bound) {
        return RANDOM.nextInt(bound);
    }
}
