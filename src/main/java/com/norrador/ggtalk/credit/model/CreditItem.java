/*
 * Holds one row of a credit menu: an icon resource id, a label, and a short amount or status text.
 * getAllCreditItem supplies the fixed rows.
 */
package com.norrador.ggtalk.credit.model;

import com.norrador.ggtalk.R;

import java.util.ArrayList;
import java.util.List;

public class CreditItem {
    private int icon;
    private String name;
    /**
     * Free text, not a number. In the default list it is either empty or a status word.
     */
    private String creditAmount;

    public CreditItem(int icon, String name, String creditAmount) {
        this.icon = icon;
        this.name = name;
        this.creditAmount = creditAmount;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

   /**
    * Returns five rows in a fixed order. Only "Watch Video" starts with the text "Ready", and the
    * other four have an empty string, so a position-based adapter would rely on this order.
    */
   public static List<CreditItem> getAllCreditItem(){
       List <CreditItem>creditItem=new ArrayList<>();
       creditItem.add(new CreditItem(R.drawable.daily_task_icon,"Daily Task",""));
       creditItem.add(new CreditItem(R.drawable.watch_video_icon,"Watch Video","Ready"));
       creditItem.add(new CreditItem(R.drawable.daily_check_icon,"Daily Check In",""));
       creditItem.add(new CreditItem(R.drawable.invite_friend_icon,"Invite Friends",""));
       creditItem.add(new CreditItem(R.drawable.money_icon,"Redeem Code",""));
       return creditItem;

    }


}
