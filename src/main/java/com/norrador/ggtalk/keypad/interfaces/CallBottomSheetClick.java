/*
 * Callback that hands the chosen CallType from a call bottom sheet to its listener.
 */
package com.norrador.ggtalk.keypad.interfaces;

import com.norrador.ggtalk.call.enums.CallType;

public interface CallBottomSheetClick {
    void onCallBottomSheetClick(CallType callType);
}
