/*
 * Holds the data for one cell of a day-by-day check-in grid: two drawable resource ids, a day
 * label and a credit amount stored as text. getAllDayItem builds the fixed list of cells that a
 * screen can show. The setters let a caller change a cell in place, for example to swap its icon
 * after a day is claimed.
 */
package com.norrador.ggtalk.credit.model;

import com.norrador.ggtalk.R;

import java.util.ArrayList;
import java.util.List;

public class CheckInItem {
    private int checkInIcon;
    private int checkInCoinIcon;
    private String checkInDayName;
    /**
     * The credit is stored as a display string, so it is shown exactly as given and is never used
     * in arithmetic.
     */
    private String checkInCredit;

    public CheckInItem(int checkInIcon, int checkInCoinIcon, String checkInDayName, String checkInCredit) {
        this.checkInIcon = checkInIcon;
        this.checkInCoinIcon = checkInCoinIcon;
        this.checkInDayName = checkInDayName;
        this.checkInCredit = checkInCredit;
    }

    public int getCheckInIcon() {
        return checkInIcon;
    }

    public void setCheckInIcon(int checkInIcon) {
        this.checkInIcon = checkInIcon;
    }

    public int getCheckInCoinIcon() {
        return checkInCoinIcon;
    }

    public void setCheckInCoinIcon(int checkInCoinIcon) {
        this.checkInCoinIcon = checkInCoinIcon;
    }

    public String getCheckInDayName() {
        return checkInDayName;
    }

    public void setCheckInDayName(String checkInDayName) {
        this.checkInDayName = checkInDayName;
    }

    public String getCheckInCredit() {
        return checkInCredit;
    }

    public void setCheckInCredit(String checkInCredit) {
        this.checkInCredit = checkInCredit;
    }

    /**
     * Each call builds a new ArrayList of ten items, "Day 1" to "Day 10". Every item has the same
     * two icons and a credit of "50". Callers can change the returned list without affecting later
     * calls.
     */
    public static List<CheckInItem> getAllDayItem(){
        List<CheckInItem> dayItem=new ArrayList<>();
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 1","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 2","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 3","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 4","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 5","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 6","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 7","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 8","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 9","50"));
        dayItem.add(new CheckInItem(R.drawable.ic_checkin_icon,R.drawable.coin_icon,"Day 10","50"));
        return dayItem;
    }
}
