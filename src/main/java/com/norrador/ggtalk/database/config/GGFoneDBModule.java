/*
 * Realm module that limits the default configuration's schema to exactly the listed model classes;
 * any model class left out of this list is not part of the database.
 */
package com.norrador.ggtalk.database.config;

import com.norrador.ggtalk.database.model.Audio;
import com.norrador.ggtalk.database.model.ChatState;
import com.norrador.ggtalk.database.model.Contact;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.database.model.Image;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.database.model.SeenDeliveryStatus;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        Message.class,
        SeenDeliveryStatus.class,
        ChatState.class,
        DBCallHistory.class,
        DBCall.class,
        Audio.class,
        Image.class,
        Contact.class})
class GGFoneDBModule {

}
