/*
 * Holds the state of the current call in one process-wide object: the call ids, the opponent's
 * contact, the call type and history record, and flags for ringing, received, ongoing,
 * established, mute, speaker, video mute and keypad. Callers reach it through getInstance, which
 * creates it lazily, and read or write plain fields through the accessors. removeInstance drops
 * the shared object, so the next getInstance starts with every field at its default.
 */
package com.norrador.ggtalk.call.utils;

import com.norrador.ggtalk.call.enums.CallType;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.model.DBCallHistory;

public class SinchCallConfig {

    /**
     * Null until the first getInstance call, and null again after removeInstance.
     */
    private static SinchCallConfig ourInstance;

    private String callId;
    private Contact mContactOfOpponent;
    private String currentUserId;
    private CallType mCallType;
    private DBCallHistory mCallHistory;
    /**
     * On each new instance these booleans start false, and the strings and objects above start
     * null.
     */
    private boolean isCallReceived;
    private boolean isIncomingCallRinging;
    private String remoteUserCallId;
    private boolean isCallProcessOnGoing;
    private boolean mIsCallMute;
    private boolean mIsCallSpeakerOn;
    private boolean mIsVideoMute;
    private boolean mIsKeypadShowing;
    private boolean mIsCallEstablished;
    private String mPBXNumber;

    /**
     * Synchronized so two threads calling at once cannot create two instances, though the
     * accessors themselves take no lock.
     */
    public static synchronized SinchCallConfig getInstance() {
        if (ourInstance == null) {
            ourInstance = new SinchCallConfig();
        }
        return ourInstance;
    }

    /**
     * Clears only the static reference. Code still holding the old object keeps reading and
     * writing its fields, and the next getInstance no longer sees them.
     */
    public void removeInstance(){
        ourInstance = null;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private SinchCallConfig() {
    }

    public boolean isCallReceived() {
        return isCallReceived;
    }

    public void setCallReceived(boolean callReceived) {
        isCallReceived = callReceived;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    public Contact getmContactOfOpponent() {
        return mContactOfOpponent;
    }

    public void setmContactOfOpponent(Contact mContactOfOpponent) {
        this.mContactOfOpponent = mContactOfOpponent;
    }

    public CallType getmCallType() {
        return mCallType;
    }

    public void setmCallType(CallType mCallType) {
        this.mCallType = mCallType;
    }

    public DBCallHistory getCallHistory() {
        return mCallHistory;
    }

    public void setCallHistory(DBCallHistory callHistory) {
        this.mCallHistory = callHistory;
    }

    public boolean isIncomingCallRinging() {
        return isIncomingCallRinging;
    }

    public void setIncomingCallRinging(boolean incomingCallRinging) {
        isIncomingCallRinging = incomingCallRinging;
    }

    public String getRemoteUserCallId() {
        return remoteUserCallId;
    }

    public void setRemoteUserCallId(String remoteUserCallId) {
        this.remoteUserCallId = remoteUserCallId;
    }

    public boolean isCallProcessOnGoing() {
        return isCallProcessOnGoing;
    }

    public void setCallProcessOnGoing(boolean callProcessOnGoing) {
        isCallProcessOnGoing = callProcessOnGoing;
    }

    /**
     * Getters such as this one keep the field's m prefix (ismIsCallMute), while the mute, speaker
     * and video setters drop it. Match the exact name when calling.
     */
    public boolean ismIsCallMute() {
        return mIsCallMute;
    }

    public void setIsCallMute(boolean mIsCallMute) {
        this.mIsCallMute = mIsCallMute;
    }

    public boolean isCallSpeakerOn() {
        return mIsCallSpeakerOn;
    }

    public void setIsCallSpeakerOn(boolean mIsCallSpeakerOn) {
        this.mIsCallSpeakerOn = mIsCallSpeakerOn;
    }

    public boolean ismIsKeypadShowing() {
        return mIsKeypadShowing;
    }

    public void setmIsKeypadShowing(boolean mIsKeypadShowing) {
        this.mIsKeypadShowing = mIsKeypadShowing;
    }

    public boolean ismIsCallEstablished() {
        return mIsCallEstablished;
    }

    public void setmIsCallEstablished(boolean mIsCallEstablished) {
        this.mIsCallEstablished = mIsCallEstablished;
    }

    public String getPBXNumber() {
        return mPBXNumber;
    }

    public void setPBXNumber(String mPBXNumber) {
        this.mPBXNumber = mPBXNumber;
    }

    public boolean isVideoMute() {
        return mIsVideoMute;
    }

    public void setIsVideoMute(boolean mIsVideoMute) {
        this.mIsVideoMute = mIsVideoMute;
    }
}
