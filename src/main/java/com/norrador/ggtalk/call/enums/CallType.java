package com.norrador.ggtalk.call.enums;

import java.io.Serializable;

/**
 * Enums to range the types of Call State
 */
public enum CallType implements Serializable{
    /**
     * Serialized enums are written by name, so renaming a constant breaks stored values.
     */
    App2AppOutgoingAudioCall,
    App2AppOutgoingVideoCall,
    App2AppIncomingAudioCall,
    App2AppIncomingVideoCall,
    App2CellularCall//use sinch to call mobile, its like app2app call in UI
}
