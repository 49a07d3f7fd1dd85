package com.norrador.ggtalk.chat.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.chat.utility.ChatConstants;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.chat.view.cell.AudioMsgCell;
import com.norrador.ggtalk.database.model.Message;

import java.util.ArrayList;

/**
 * Base of the chat screens: the thread it shows, the audio cells it plays, and the actions the
 * message cells call on their screen.
 */
public abstract class BaseChatScreenActivity extends BaseActivity {

    private final ArrayList<AudioMsgCell> audioCells = new ArrayList<>();

    public String getThreadId() {
        return getIntent().getStringExtra(ChatConstants.KEY_THREAD_ID);
    }

    /**
     * The row view the popup is anchored to; the screen's list when the row is not shown.
     */
    protected abstract View getMessageView(Message message);

    public void showActionPopupWindow(Message message) {
        PopupMenu popupMenu = new PopupMenu(this, getMessageView(message));
        popupMenu.inflate(R.menu.menu_message);
        // Only a text can be copied.
        popupMenu.getMenu().findItem(R.id.action_copy).setVisible(message.getMessageType() == Message.MessageType.TEXT);
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_copy) {
                ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("message", message.getBody()));
                Toast.makeText(this, R.string.chat_message_copied, Toast.LENGTH_SHORT).show();
            } else if (item.getItemId() == R.id.action_forward) {
                startActivity(new Intent(this, ForwardMessageActivity.class).putExtra("message_id", message.getId()));
            } else {
                ChatUtils.showDeleteAlert(this, message);
            }
            return true;
        });
        popupMenu.show();
    }

    public void showImagePreview(Message message) {
        Intent intent = new Intent(this, ChatScreenImagePreviewActivity.class);
        intent.putExtra(ChatScreenImagePreviewActivity.KEY_THREAD_ID, getThreadId());
        intent.putExtra(ChatScreenImagePreviewActivity.KEY_SELECTED_MESSAGE_ID, message.getId());
        intent.putExtra(ChatScreenImagePreviewActivity.KEY_THREAD_TITLE, String.valueOf(getTitle()));
        startActivity(intent);
    }

    public void addAudioCell(AudioMsgCell audioMsgCell) {
        audioCells.add(audioMsgCell);
    }

    /**
     * Only one audio message plays at a time.
     */
    public void pauseOtherAudioPlayerIfExists(AudioMsgCell audioMsgCell) {
        for (AudioMsgCell cell : audioCells) {
            if (cell != audioMsgCell && cell.getAudioState() == AudioMsgCell.AudioState.PLAYING) {
                cell.pauseAudio();
            }
        }
    }

    /**
     * Releases the players of cells that left the list.
     */
    protected void releaseAudioCells(Iterable<?> cells) {
        for (Object cell : cells) {
            if (cell instanceof AudioMsgCell && audioCells.remove(cell)) {
                ((AudioMsgCell) cell).stopAndRelease();
            }
        }
    }

    public abstract void onOutsideTouch();

    @Override
    protected void onDestroy() {
        releaseAudioCells(new ArrayList<>(audioCells));
        super.onDestroy();
    }
}
