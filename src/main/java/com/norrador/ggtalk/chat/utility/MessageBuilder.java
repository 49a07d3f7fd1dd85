/*
 * Builds outgoing Message objects and turns them into the JSON body that ChatUtils.sendMessage
 * transmits. Each factory marks its message as mine and PENDING, sets the chat type and message
 * type, and attaches the matching audio, image or contact. getMessageJSON starts from
 * baseMessageJSON (thread id and chat type), adds the body, and nests an audio, contact or image
 * object according to the message type. Errors while filling JSON are printed and swallowed, so a
 * partly filled string can still be returned.
 */
package com.norrador.ggtalk.chat.utility;

import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_ASPECT_RATIO;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_AUDIO;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_BODY;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_CHAT_TYPE;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_CONTACT;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_DURATION;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_IMAGE;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_NAME;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_PHONE;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_THREAD_ID;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_THUMB_URL;
import static com.norrador.ggtalk.chat.utility.ChatConstants.KEY_URL;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.norrador.ggtalk.database.model.Audio;
import com.norrador.ggtalk.database.model.Contact;
import com.norrador.ggtalk.database.model.Image;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.store.PrefManager;

import org.json.JSONObject;

public class MessageBuilder {

    /**
     * Forwarding copy for another contact. The thread id is set to the new contact id, the body,
     * message type and attachments come from the source, and the state starts again at PENDING.
     * The source's id and mine flag are not carried over.
     */
    public static Message getMessageFromMessage(Message message, int chatType, String contactId) {
        Message msg = new Message();
        msg.setContactId(contactId);
        msg.setThreadId(contactId);
        msg.setBody(message.getBody());
        msg.setIsMine(true);
        msg.setChatType(chatType);
        msg.setMessageType(message.getMessageType());
        msg.setState(Message.State.PENDING);

        msg.setAudio(message.getAudio());
        msg.setImage(message.getImage());
        msg.setContact(message.getContact());

        return msg;
    }

    /**
     * For text, audio and image messages the thread id equals the contact id. Only
     * getContactMessage takes a separate thread id.
     */
    public static Message getTextMessage(int chatType, String contactId, String body) {
        Message message = new Message();
        message.setContactId(contactId);
        message.setThreadId(contactId);
        message.setBody(body);
        message.setIsMine(true);
        message.setChatType(chatType);
        message.setMessageType(Message.MessageType.TEXT);
        message.setState(Message.State.PENDING);
        return message;
    }


    public static Message getAudioMessage(int chatType, String contactId, Audio audio) {
        Message message = new Message();
        message.setContactId(contactId);
        message.setThreadId(contactId);
        // An empty body, rather than null, keeps the body key in the JSON, because JSONObject.put
        // with a null value removes the key. getPacketType classifies a packet as NORMAL only when
        // that key is present.
        message.setBody("");
        message.setIsMine(true);
        message.setChatType(chatType);
        message.setMessageType(Message.MessageType.AUDIO);
        message.setAudio(audio);
        message.setState(Message.State.PENDING);

        return message;
    }

    public static Message getImageMessage(int chatType, String contactId, Image image) {
        Message message = new Message();
        message.setContactId(contactId);
        message.setThreadId(contactId);
        message.setBody("");
        message.setIsMine(true);
        message.setChatType(chatType);
        message.setMessageType(Message.MessageType.IMAGE);
        message.setImage(image);
        message.setState(Message.State.PENDING);
        return message;
    }

    /**
     * The thread id comes in separately here, so it can differ from the recipient's contact id.
     */
    public static Message getContactMessage(int chatType, String contactId, String threadId, Contact contact) {
        Message message = new Message();
        message.setContactId(contactId);
        message.setThreadId(threadId);
        message.setBody("");
        message.setIsMine(true);
        message.setChatType(chatType);
        message.setMessageType(Message.MessageType.CONTACT);
        message.setContact(contact);
        message.setState(Message.State.PENDING);
        return message;
    }

    /**
     * The chat type is written as its int value. If either put fails, the object returned keeps
     * whatever was added before the failure.
     */
    private static JSONObject baseMessageJSON(Message message) {
        JSONObject jsonObject = new JSONObject();

        try {
            // a ONE_TO_ONE chat sends the stored "pk3" preference value instead of the thread id
            jsonObject.put(KEY_THREAD_ID, message.getChatType() == Message.ChatType.ONE_TO_ONE ? PrefManager.getSharePref().getAString("pk3", "") : message.getThreadId());
            jsonObject.put(KEY_CHAT_TYPE, message.getChatType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null audio throws inside the try, so an empty object is returned and nested under the
     * audio key. The same holds for the image and contact helpers below.
     */
    private static JSONObject getAudioJSON(Audio audio) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_URL, audio.getUrl());
            jsonObject.put(KEY_DURATION, audio.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The large URL is sent under the plain url key, next to the thumbnail URL and the aspect
     * ratio.
     */
    private static JSONObject getImageJSON(Image image) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_URL, image.getLarge());
            jsonObject.put(KEY_THUMB_URL, image.getThumb());
            jsonObject.put(KEY_ASPECT_RATIO, image.getAspectRatio());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    private static JSONObject getContactJSON(Contact contact) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_NAME, contact.getName());
            jsonObject.put(KEY_PHONE, contact.getPhone());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    @Nullable
    static String getMessageJSON(Message message) {
        JSONObject jsonObject = baseMessageJSON(message);
        try {
            // The message's own thread id is checked even for a ONE_TO_ONE chat, which sends "pk3"
            // instead.
            if (TextUtils.isEmpty(message.getThreadId())) return null;
            // A null body removes the key instead of writing null, so the packet would not be
            // classified as NORMAL.
            jsonObject.put(KEY_BODY, message.getBody());

            // Any message type without a case here, such as TEXT, gets no nested object and
            // carries only the base fields and the body.
            switch (message.getMessageType()) {
                case Message.MessageType.AUDIO: {
                    jsonObject.put(KEY_AUDIO, getAudioJSON(message.getAudio()));
                    break;
                }

                case Message.MessageType.CONTACT: {
                    jsonObject.put(KEY_CONTACT, getContactJSON(message.getContact()));
                    break;
                }

                case Message.MessageType.IMAGE: {
                    jsonObject.put(KEY_IMAGE, getImageJSON(message.getImage()));
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }
}
