/*
 * Lists chat threads in a RecyclerView, driven by the state LiveData of ChatHistoryListViewModel.
 * onViewCreated looks up the views, and onActivityCreated then creates the adapter before it
 * starts observing. Each state hides the progress bar and shows either the empty layout or the
 * list, depending on the view model's messages. LOADED hands the messages to the adapter, and the
 * change states only redraw. New chats are started through the parent fragment, and their result
 * opens a one-to-one chat. Deleting a thread asks for confirmation first.
 */
package com.norrador.ggtalk.chat.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.chat.view.activity.StartNewChatActivity;
import com.norrador.ggtalk.chat.view.adapter.ChatHistoryListAdapter;
import com.norrador.ggtalk.chat.view_model.ChatHistoryListViewModel;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.MessageHandler;

public class ChatHistoryListFragment extends Fragment implements ChatHistoryListAdapter.ItemClickListener {

    public static final String TAG = "ChatHistoryListFragment";

    public static final int REQUEST_CODE_START_CHAT = 1111;

    private RecyclerView recyclerViewMessageHistory;
    private ChatHistoryListAdapter adapter;
    private ChatHistoryListViewModel messageHistoryVM;
    private ProgressBar pbLoadMessageHistory;
    private LinearLayout layoutNoItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_and_chat_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    private void initializeView(View view) {
        recyclerViewMessageHistory = view.findViewById(R.id.rv_call_and_message_history);
        recyclerViewMessageHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((DefaultItemAnimator) recyclerViewMessageHistory.getItemAnimator()).setSupportsChangeAnimations(false);
        layoutNoItem = view.findViewById(R.id.ll_empty_calls_or_messages);
        ((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.no_call_yet);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.empty_message_history_title);
        ((TextView) view.findViewById(R.id.tvBody)).setText(R.string.empty_message_history_body);
        pbLoadMessageHistory = view.findViewById(R.id.progress_bar);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before observing starts, because the observer can deliver a state
        // at once and then uses the adapter.
        initAdapter();
        observeData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onActivityCreated while adapter is still null. Otherwise the
        // list is redrawn each time it becomes visible.
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        adapter = new ChatHistoryListAdapter(this);
        recyclerViewMessageHistory.setAdapter(adapter);
    }

    private void observeData() {
        messageHistoryVM = ViewModelProviders.of(this).get(ChatHistoryListViewModel.class);
        messageHistoryVM.getStateMutableLiveData().observe(this, state -> {
            if (state == null) {
                return;
            }
            updateViewAccordingState(state);
        });
    }

    private void updateViewAccordingState(ChatHistoryListViewModel.MessageHistoryState state) {
        Log.e(TAG, "updateViewAccordingState: " + state);
        // This runs for every non-null state, including unhandled ones, so the spinner goes away
        // on the first state received.
        hideProgressBar();
        switch (state) {
            case LOADED: {
                // Only LOADED hands over a list. INSERTED, DELETED and CHANGED just redraw what
                // the adapter already holds.
                adapter.setData(messageHistoryVM.getMessages());
                break;
            }
            case INSERTED:
            case DELETED:
            case CHANGED: {
                adapter.notifyDataSetChanged();
                break;
            }
            default: {
                break;
            }
        }
    }

    private boolean isHistoryEmpty() {
        // A missing view model, a null list and an empty list all count as empty.
        return messageHistoryVM == null || messageHistoryVM.getMessages() == null || messageHistoryVM.getMessages().isEmpty();
    }

    private void hideProgressBar() {
        pbLoadMessageHistory.setVisibility(View.GONE);
        layoutNoItem.setVisibility(isHistoryEmpty() ? View.VISIBLE : View.GONE);
        // Exactly one of the empty layout and the list is visible at any time.
        recyclerViewMessageHistory.setVisibility(!isHistoryEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_START_CHAT && resultCode == Activity.RESULT_OK) {
            // A returned contact takes priority and its full phone number opens the chat.
            // Otherwise a non-empty thread_id is used, and if neither is present nothing happens.
            Contact contact = (Contact) data.getSerializableExtra("contact");
            if (contact != null) {
                ChatUtils.startOneToOneChat(getActivity(), contact.getProfileFullPhone());
            } else if (!TextUtils.isEmpty(data.getStringExtra("thread_id"))) {
                ChatUtils.startOneToOneChat(getActivity(), data.getStringExtra("thread_id"));
            }
        }
    }

    public void onContactSynced() {
        if (getActivity() == null) {
            return;
        }
        // The work is posted to the UI thread because adapter notifications must run there,
        // whatever thread reports the sync.
        getActivity().runOnUiThread(() -> adapter.notifyDataSetChanged());
    }

    @SuppressLint("LongLogTag")
    public void chooseGGFoneContact() {
        Log.i(TAG, "onClick: startChat");
        if (getParentFragment() == null) {
            return;
        }
        // The activity is started from the parent fragment, so the result is delivered to the
        // parent with REQUEST_CODE_START_CHAT.
        getParentFragment()
                .startActivityForResult(new Intent(getActivity(), StartNewChatActivity.class), REQUEST_CODE_START_CHAT);
    }

    @Override
    public void onMessageClicked(String threadId) {
        ChatUtils.startOneToOneChat(getContext(), threadId);
    }

    @Override
    public void onMessageDeleteClicked(String threadId) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.clear_single_history_dialog_title);
        builder.setMessage(R.string.clear_msg_single_history_dialog_body);
        // OK deletes every message of the thread through MessageHandler, and Cancel only dismisses
        // the dialog.
        builder.setPositiveButton(getString(R.string.msg_ok), (dialog, which) -> MessageHandler.deleteAllByThreadId(threadId));
        builder.setNegativeButton(R.string.msg_cancel, (dialog, which) -> {
        });
        builder.show();
    }
}
