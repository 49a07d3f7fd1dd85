package com.norrador.ggtalk.chat.utility;

/**
 * Callback interface that receives a keyboard height together with an orientation value.
 */
public interface KeyboardHeightObserver {

    void onKeyboardHeightChanged(int height, int orientation);

}
