/*
 * Listener that extends BaseInterface and receives one country Data model through
 * onSetCountryModel.
 */
package com.norrador.ggtalk.keypad.interfaces;

import com.norrador.ggtalk.base.BaseInterface;
import com.norrador.ggtalk.keypad.model.Data;

public interface GGTalkCountryListListener extends BaseInterface {

    void onSetCountryModel(Data countryModel);
}
