/*
 * Serializable bean for one call-log entry shown to the user. It holds the other party's identity,
 * whether the call was incoming or missed, and the call date split into year, month, day and
 * day-of-week fields. It also holds a time value and a duration. Consecutive calls can be folded
 * into one entry: mTotalContinuousCall counts them, and mOtherContinuousCallIds keeps the ids of
 * the folded-in entries. toString dumps the main fields for logging.
 */
package com.norrador.ggtalk.call.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CallHistory implements  Serializable{


    private int mId;
    private String mProfileId;
    private String mUserName;
    private String mPhoneNo;
    private String mProfileImageUrl;

    private boolean isCallIncoming;
    private boolean isMissCall;
    private int mCallTimeYear;
    private int mCallTimeMonth;
    private int mCallTimeDay;
    private int mCallTimeDayOfWeek;
    private int mCallTime;
    private int mCallDuration;
    /**
     * Starts at 1 so a fresh entry counts itself. addAContinuousCallId does not change it, so
     * callers that fold in another call must also update it through setTotalContinuousCall.
     */
    private int mTotalContinuousCall = 1;
    /**
     * Created empty so addAContinuousCallId works without first calling the setter. Replacing it
     * with null through setmOtherContinuousCallIds would make that add throw NullPointerException.
     */
    private ArrayList<Integer> mOtherContinuousCallIds = new ArrayList<>();
    private String mDeviceContactId;
    private boolean isGGTalkUser;
    private boolean mIsApp2AppCall = false;
    private int mtalkId;
    private String mCallerProfileId;


    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String mProfileId) {
        this.mProfileId = mProfileId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getPhoneNo() {
        return mPhoneNo;
    }

    public void setPhoneNo(String mPhoneNo) {
        this.mPhoneNo = mPhoneNo;
    }

    public String getProfileImageUrl() {
        return mProfileImageUrl;
    }

    public void setProfileImageUrl(String mProfileImageUrl) {
        this.mProfileImageUrl = mProfileImageUrl;
    }

    public boolean isCallIncoming() {
        return isCallIncoming;
    }

    public void setCallIncoming(boolean callIncoming) {
        isCallIncoming = callIncoming;
    }

    public boolean isMissCall() {
        return isMissCall;
    }

    public void setMissCall(boolean missCall) {
        isMissCall = missCall;
    }

    public int getCallTimeYear() {
        return mCallTimeYear;
    }

    public void setCallTimeYear(int mCallTimeYear) {
        this.mCallTimeYear = mCallTimeYear;
    }

    public int getCallTimeMonth() {
        return mCallTimeMonth;
    }

    public void setCallTimeMonth(int mCallTimeMonth) {
        this.mCallTimeMonth = mCallTimeMonth;
    }

    public int getCallTimeDay() {
        return mCallTimeDay;
    }

    public void setCallTimeDay(int mCallTimeDay) {
        this.mCallTimeDay = mCallTimeDay;
    }

    public int getCallTimeDayOfWeek() {
        return mCallTimeDayOfWeek;
    }

    public void setCallTimeDayOfWeek(int mCallTimeDayOfWeek) {
        this.mCallTimeDayOfWeek = mCallTimeDayOfWeek;
    }

    public int getCallTime() {
        return mCallTime;
    }

    public void setCallTime(int mCallTime) {
        this.mCallTime = mCallTime;
    }

    public int getCallDuration() {
        return mCallDuration;
    }

    public void setCallDuration(int mCallDuration) {
        this.mCallDuration = mCallDuration;
    }

    public int getTotalContinuousCall() {
        return mTotalContinuousCall;
    }

    public void setTotalContinuousCall(int mTotalContinuousCall) {
        this.mTotalContinuousCall = mTotalContinuousCall;
    }

    /**
     * Returns the live list, not a copy, so changes the caller makes are changes to this entry.
     */
    public ArrayList<Integer> getmOtherContinuousCallIds() {
        return mOtherContinuousCallIds;
    }

    public void setmOtherContinuousCallIds(ArrayList<Integer> mOtherContinuousCallIds) {
        this.mOtherContinuousCallIds = mOtherContinuousCallIds;
    }

    /**
     * Appends an id but leaves mTotalContinuousCall untouched. For example, two adds leave the
     * list at size 2 while the total still reads 1 until it is set to 3.
     */
    public void addAContinuousCallId(Integer aCallId){this.mOtherContinuousCallIds.add(aCallId);}

    public String getDeviceContactId() {
        return mDeviceContactId;
    }

    public void setDeviceContactId(String mDeviceContactId) {
        this.mDeviceContactId = mDeviceContactId;
    }

    public boolean isGGTalkUser() {
        return isGGTalkUser;
    }

    public void setGGTalkUser(boolean GGTalkUser) {
        isGGTalkUser = GGTalkUser;
    }

    public boolean ismIsApp2AppCall() {
        return mIsApp2AppCall;
    }

    public void setmIsApp2AppCall(boolean mIsApp2AppCall) {
        this.mIsApp2AppCall = mIsApp2AppCall;
    }

    public int getTalkId() {
        return mtalkId;
    }

    public void setTalkId(int mtalkId) {
        this.mtalkId = mtalkId;
    }

    public String getCallerProfileId() {
        return mCallerProfileId;
    }

    public void setCallerProfileId(String mCallerProfileId) {
        this.mCallerProfileId = mCallerProfileId;
    }

    @Override
    public String toString() {
        // Leaves out the image URL, the device contact id, the talk id, the caller profile id, the
        // app-to-app flag and the continuous-call fields. It ends with a newline, so concatenated
        // entries log one per line.
        return "mId: " + getId() + ". In Incoming: " + isCallIncoming() + ". GG User: " + isGGTalkUser()
                +" mProfileId "+getProfileId()+" mUserName: " + getUserName() + " mPhoneNo: " + getPhoneNo()
                +" Year: "+getCallTimeYear()+" Month: "+getCallTimeMonth()+" Day: "
                +getCallTimeDay() + " Time: " + getCallTime()+" Dao of Week: "+getCallTimeDayOfWeek()+" Call Duration: "+getCallDuration()+"\n";
    }
}
