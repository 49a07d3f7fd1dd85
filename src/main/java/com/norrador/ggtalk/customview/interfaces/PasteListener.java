/*
 * Callback for views to report when text is cut or pasted.
 */
package com.norrador.ggtalk.customview.interfaces;

public interface PasteListener {

    void onCutText();

    void onPasteText();

}
