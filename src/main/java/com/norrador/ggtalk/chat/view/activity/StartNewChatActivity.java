package com.norrador.ggtalk.chat.view.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.norrador.ggtalk.chat.view_model.StartNewChatViewModel;
import com.norrador.ggtalk.contact.view.activity.ChooseGGFoneContactActivity;

/**
 * Picks whom to chat with: an app contact (returned as "contact") or, from the strip of recent
 * chats on top, a thread (returned as "thread_id").
 */
public class StartNewChatActivity extends ChooseGGFoneContactActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartNewChatViewModel startNewChatVM = ViewModelProviders.of(this).get(StartNewChatViewModel.class);
        startNewChatVM.getStateMutableLiveData().observe(this, state -> {
            if (state == null) return;
            if (state == StartNewChatViewModel.TopContactsState.LOADED) {
                adapter.setMessageThreadData(startNewChatVM.getMessages());
            }
            // The strip row comes and goes with the threads, so every row is redrawn.
            adapter.notifyDataSetChanged();
        });
    }
}
