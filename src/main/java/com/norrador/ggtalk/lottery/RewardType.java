/*
 * Integer codes for a lottery reward: credit, gift or no gift.
 */
package com.norrador.ggtalk.lottery;

public @interface RewardType {
    int CREDIT = 0;
    int GIFT = 1;
    int NO_GIFT = 2;
}
