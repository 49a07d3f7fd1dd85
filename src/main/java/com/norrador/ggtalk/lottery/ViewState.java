/*
 * Screen states: spinner, empty view, or one of two fragments.
 */
package com.norrador.ggtalk.lottery;

public enum ViewState {
    Progress,
    Empty,
    Daily_Lottery_Fragment,
    Transaction_Lottery_Fragment
}
