/*
 * Lists chat threads from a RealmResults of messages, one row per message, supplied through
 * setData and empty until then. Each ONE_TO_ONE row shows the message's sender label, preview text
 * and time right away. It then looks up the thread's contact on an IO thread and fills in title
 * and avatar on the main thread. Each holder keeps the Disposable of its current lookup and
 * disposes it before rebinding or clearing, so a slow lookup for an earlier thread cannot write
 * into a recycled row. Taps and the delete entry of a long-press menu are reported by thread id to
 * an ItemClickListener.
 */
package com.norrador.ggtalk.chat.view.adapter;

import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.utility.DateUtils;
import com.norrador.ggtalk.utility.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmResults;

public class ChatHistoryListAdapter extends RecyclerView.Adapter<ChatHistoryListAdapter.HistoryViewHolder> {

    /**
     * Null until setData is called; getItemCount treats that as an empty list.
     */
    private RealmResults<Message> messages;
    private ItemClickListener listener;

    public ChatHistoryListAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_thread, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        // Only ONE_TO_ONE messages are bound. Rows of other types are left empty, also when the
        // holder showed another thread before.
        if (messages.get(position).getChatType() == Message.ChatType.ONE_TO_ONE) {
            holder.bindTo();
        } else {
            holder.clear();
        }
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    /**
     * Replaces the whole list and rebinds every row; no item-level change events are sent.
     */
    public void setData(RealmResults<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        SimpleDraweeView threadImage;

        TextView threadTitle;

        TextView threadMessageSender;

        TextView threadMessage;

        TextView threadTime;

        private Disposable contactDisposable;

        HistoryViewHolder(View itemView) {
            super(itemView);
            threadImage = itemView.findViewById(R.id.sdvThreadImage);
            threadTitle = itemView.findViewById(R.id.tvThreadTitle);
            threadMessageSender = itemView.findViewById(R.id.tvThreadMessageSender);
            threadMessage = itemView.findViewById(R.id.tvThreadMessage);
            threadTime = itemView.findViewById(R.id.tvThreadMessageTime);

            // A long press shows the message menu with its first two items hidden; the holder
            // handles the remaining choices in onMenuItemClick.
            this.itemView.setOnLongClickListener(view -> {
               PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
               popupMenu.getMenuInflater().inflate(R.menu.menu_message, popupMenu.getMenu());
               popupMenu.getMenu().getItem(0).setVisible(false);
               popupMenu.getMenu().getItem(1).setVisible(false);
               popupMenu.setOnMenuItemClickListener(this);
               popupMenu.show();
               return true;
            });

            // Taps with no adapter position are dropped; otherwise the row's thread id goes to the
            // listener, if one is set.
            this.itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                String threadId = messages.get(position).getThreadId();
                if (listener != null) {
                    listener.onMessageClicked(threadId);
                }
            });
        }

        void bindTo() {
            Message message = messages.get(getAdapterPosition());
            String messageSenderText = getMessageSenderText(message);
            // The sender line is hidden when getMessageSenderText returns an empty string, which
            // happens for messages not sent by this user.
            threadMessageSender.setVisibility(TextUtils.isEmpty(messageSenderText) ? View.GONE : View.VISIBLE);
            threadMessageSender.setText(messageSenderText);
            threadMessage.setText(getThreadMessage(message));
            // Sender, preview and time are set at once. The title starts as the thread id; title
            // and image come later from the contact lookup.
            threadTime.setText(DateUtils.getThreadTime(threadTime.getContext(), message.getTime()));
            String threadId = message.getThreadId();
            Observable<Contact> observable = getObservable(threadId);

            // setTextAppearance(int) exists only from API 23, so on older devices the row keeps
            // its current styles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setViewAppearanceAccordingMessageStatus(message);
            }

            // Disposing the previous lookup must come before subscribing. contactObserver's
            // onSubscribe overwrites contactDisposable, and an old lookup could otherwise still
            // deliver another thread's contact into this row.
            if (contactDisposable != null) {
                contactDisposable.dispose();
            }
            // Until the lookup emits, or when it finds no contact, the title is the raw thread id.
            threadTitle.setText(threadId);
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactObserver);
        }

        /**
         * Used for rows that are not ONE_TO_ONE: it stops any pending lookup so it cannot fill
         * this row later, then empties the image and texts.
         */
        void clear() {
            if (contactDisposable != null) {
                contactDisposable.dispose();
            }
            threadImage.setImageURI((Uri) null);
            threadTitle.setText(null);
            threadMessageSender.setText(null);
            threadMessage.setText(null);
            threadTime.setText(null);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        private void setViewAppearanceAccordingMessageStatus(Message message) {
            // Own messages and READ messages get the read styles. Everything else is styled
            // as unread.
            if (message.isMine() || message.getState() == Message.State.READ) {
                threadTitle.setTextAppearance(R.style.ReadThreadTitleStyle);
                threadTime.setTextAppearance(R.style.ReadThreadOtherStyle);
                threadMessageSender.setTextAppearance(R.style.ReadThreadSenderStyle);
                threadMessage.setTextAppearance(R.style.ReadThreadOtherStyle);
            } else {
                threadTitle.setTextAppearance(R.style.UnreadThreadStyle);
                threadTime.setTextAppearance(R.style.UnreadThreadStyle);
                threadMessageSender.setTextAppearance(R.style.UnreadThreadStyle);
                threadMessage.setTextAppearance(R.style.UnreadThreadStyle);
            }
        }

        /**
         * Own messages get the formatted sender label built from the "you" string; all other
         * messages get an empty string.
         */
        private String getMessageSenderText(Message message) {
            return message.isMine() ? threadMessageSender.getContext().getString(R.string.format_message_sender,
                    threadMessageSender.getContext().getString(R.string.you)) : "";
        }

        private String getThreadMessage(Message message) {
            // AUDIO, IMAGE and CONTACT show a placeholder whose wording depends on who sent it.
            // TEXT and unknown types show the body.
            switch (message.getMessageType()) {
                case Message.MessageType.TEXT:
                    return message.getBody();
                case Message.MessageType.AUDIO:
                    return threadTitle.getContext().getString(message.isMine() ? R.string.sent_audio_message
                            : R.string.received_audio_message);
                case Message.MessageType.IMAGE:
                    return threadTitle.getContext().getString(message.isMine() ? R.string.sent_image
                            : R.string.received_image);
                case Message.MessageType.CONTACT:
                    return threadTitle.getContext().getString(message.isMine() ? R.string.shared_contact
                            : R.string.received_contact);
                default:
                    return message.getBody();
            }
        }

        /**
         * Deferred so the database read runs at subscription time, on the IO scheduler chosen in
         * bindTo. The contact is looked up by full phone using the thread id, and an empty profile
         * phone is filled with the thread id so the title fallback has a value. An exception from
         * the lookup, or from dereferencing a null result, is printed; a null contact yields an
         * empty Observable, which completes without onNext.
         */
        private Observable<Contact> getObservable(String threadId) {
            return Observable.defer(() -> {
                Contact contact = null;
                try {
                    contact = ContactsTableHandler.getInstance().getContactByFullPhone(threadId);
                    if (TextUtils.isEmpty(contact.getProfileFullPhone())) {
                        contact.setProfileFullPhone(threadId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return contact == null ? Observable.<Contact>empty() : Observable.just(contact);
            });
        }

        /**
         * One observer per holder is reused for every bind. onSubscribe records the Disposable
         * that bindTo and clear use to cancel, and errors are only printed, leaving the thread id
         * as the title.
         */
        private Observer<Contact> contactObserver = new Observer<Contact>() {

            @Override
            public void onSubscribe(Disposable d) {
                contactDisposable = d;
            }

            @Override
            public void onNext(Contact contact) {
                setContactDataToView(contact);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                // nothing to do
            }
        };

        /**
         * The avatar request is made only when the contact has an image URI, decoded at dp44
         * square. The title prefers the contact name and falls back to the profile phone.
         */
        private void setContactDataToView(Contact contact) {
            if (contact == null || threadImage == null) return;
            Uri uri = Utils.getContactImageUri(contact);
            if (uri != null) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(threadImage.getResources()
                                .getDimensionPixelOffset(R.dimen.dp44),
                                threadImage.getResources().getDimensionPixelOffset(R.dimen.dp44)))
                        .build();
                threadImage.setImageRequest(imageRequest);
            }

            if (TextUtils.isEmpty(contact.getName())) {
                threadTitle.setText(contact.getProfileFullPhone());
            } else {
                threadTitle.setText(contact.getName());
            }
        }

        /**
         * Only the delete entry is handled: it sends the thread id to the listener when the row
         * still has a position and the id is not empty. The method returns false for every item,
         * delete included.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return false;
                String threadId = messages.get(position).getThreadId();
                if (listener != null && !TextUtils.isEmpty(threadId)) {
                    listener.onMessageDeleteClicked(threadId);
                }
            }
            return false;
        }
    }

    /**
     * Receives thread ids for row taps and for the delete menu entry.
     */
    public interface ItemClickListener {
        void onMessageClicked(String threadId);

        void onMessageDeleteClicked(String threadId);
    }
}
