package com.norrador.ggtalk.chat.view.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.chat.listener.ForwardMessageContactListener;
import com.norrador.ggtalk.chat.model.ForwardMessageContactModel;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.chat.utility.MessageBuilder;
import com.norrador.ggtalk.chat.view.adapter.ForwardMessageContactListAdapter;
import com.norrador.ggtalk.chat.view.adapter.SelectedContactsAndSearchRecyclerAdapter;
import com.norrador.ggtalk.chat.view_model.ForwardMessageViewModel;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.Message;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Sends a copy of one message ("message_id") to each contact picked from the recent chats and the
 * app contacts.
 */
public class ForwardMessageActivity extends BaseActivity implements ForwardMessageContactListener {

    private final ArrayList<ForwardMessageContactModel> selectedContacts = new ArrayList<>();
    private ForwardMessageContactListAdapter contactListAdapter;
    private SelectedContactsAndSearchRecyclerAdapter selectedContactsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_message);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_forward));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.chat_forward);
        RecyclerView rvForwardContacts = findViewById(R.id.rvForwardContacts);
        rvForwardContacts.setLayoutManager(new LinearLayoutManager(this));
        contactListAdapter = new ForwardMessageContactListAdapter(this);
        rvForwardContacts.setAdapter(contactListAdapter);
        RecyclerView rvSelectedContacts = findViewById(R.id.rvSelectedContacts);
        rvSelectedContacts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedContactsAdapter = new SelectedContactsAndSearchRecyclerAdapter(selectedContacts, this);
        rvSelectedContacts.setAdapter(selectedContactsAdapter);
        findViewById(R.id.btnSendForward).setOnClickListener(v -> forwardMessage());
        ViewModelProviders.of(this).get(ForwardMessageViewModel.class).getContactModelMutableLiveData().observe(this, contacts -> {
            if (contacts == null) return;
            contactListAdapter.setAllContactModels(contacts);
            contactListAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onContactSelected(ForwardMessageContactModel contact) {
        contact.setSelected(true);
        selectedContacts.add(contact);
        contactListAdapter.notifyDataSetChanged();
        selectedContactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onContactRemoved(ForwardMessageContactModel contact) {
        contact.setSelected(false);
        selectedContacts.remove(contact);
        contactListAdapter.notifyDataSetChanged();
        selectedContactsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onQueryTextChange(String query) {
        ArrayList<ForwardMessageContactModel> filtered = new ArrayList<>();
        String text = query.trim().toLowerCase(Locale.getDefault());
        for (ForwardMessageContactModel model : contactListAdapter.getAllContactModels()) {
            Contact contact = model.getContact();
            if (TextUtils.isEmpty(text)
                    || (contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault()).contains(text))
                    || (contact.getProfileFullPhone() != null && contact.getProfileFullPhone().contains(text))) {
                filtered.add(model);
            }
        }
        contactListAdapter.setFilteredContactModels(filtered);
        contactListAdapter.notifyDataSetChanged();
    }

    private void forwardMessage() {
        Message original = MessageHandler.getMessageById(getIntent().getStringExtra("message_id"));
        if (original == null) {
            finish();
            return;
        }
        if (selectedContacts.isEmpty()) {
            Toast.makeText(this, R.string.chat_select_forward_contact, Toast.LENGTH_SHORT).show();
            return;
        }
        for (ForwardMessageContactModel model : selectedContacts) {
            Message message = MessageBuilder.getMessageFromMessage(original, Message.ChatType.ONE_TO_ONE, model.getContact().getProfileFullPhone());
            message.setId(ChatUtils.generateWritableMessage().getMessageId());
            MessageHandler.insert(message);
            ChatUtils.sendMessage(message);
        }
        if (selectedContacts.size() == 1) {
            ChatUtils.startOneToOneChat(this, selectedContacts.get(0).getContact().getProfileFullPhone());
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
