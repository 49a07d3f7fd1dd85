/*
 * Shows message rows as contact tiles and returns the tapped row's thread id to the calling
 * activity. For each row, the message's thread id is looked up as a full phone number in the
 * contacts table on an io thread. The result is drawn on the main thread as a photo plus the name,
 * or the number when there is no name. Each holder keeps one observer and disposes its previous
 * lookup before starting a new one, so a result for an earlier position cannot reach a recycled
 * row. Tapping a row sets the thread id as a RESULT_OK intent and finishes the activity.
 */
package com.norrador.ggtalk.chat.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.utility.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmResults;

public class TopContactsRecyclerViewAdapter extends RecyclerView.Adapter<TopContactsRecyclerViewAdapter.TopContactsViewHolder> {

    /**
     * Null until setMessages is called, and getItemCount reports 0 until then.
     */
    private RealmResults<Message> messages;

    @NonNull
    @Override
    public TopContactsViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = (LayoutInflater.from(parent.getContext())).inflate(R.layout.column_top_contact, parent, false);
        return new TopContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TopContactsViewHolder holder, final int position) {
        holder.bindTo();
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public void setMessages(final RealmResults<Message> messages) {
        this.messages = messages;
        // Redraws every row, because the new results may differ in size and order.
        notifyDataSetChanged();
    }

    class TopContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SimpleDraweeView topContactImage;
        private TextView topContactTitle;
        /**
         * Subscription of this holder's latest lookup, disposed on the next bind.
         */
        private Disposable contactDisposable;

        /**
         * One observer per holder; onSubscribe keeps the subscription and onError does nothing, so a
         * failed lookup leaves the row as it was.
         */
        private Observer<Contact> contactObserver = new Observer<Contact>() {
            @Override
            public void onSubscribe(final Disposable d) {
                contactDisposable = d;
            }

            @Override
            public void onNext(final Contact contact) {
                setContactDataToView(contact);
            }

            @Override
            public void onError(final Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        TopContactsViewHolder(@NonNull final View itemView) {
            super(itemView);
            this.topContactImage = itemView.findViewById(R.id.sdvTopContactImage);
            this.topContactTitle = itemView.findViewById(R.id.tvTopContactTitle);
            itemView.setOnClickListener(this);
        }

        void bindTo() {
            // Cancels the lookup started for this holder's previous position before the holder is
            // reused.
            if (contactDisposable != null) {
                contactDisposable.dispose();
            }
            final Message message = messages.get(getAdapterPosition());

            // A row with no message keeps whatever it showed before.
            if (message == null) {
                return;
            }

            // The thread id serves as the full-phone key for the contact lookup.
            getObservable(message.getThreadId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactObserver);
        }

        private Observable<Contact> getObservable(String fullPhone) {
            // RxJava 2 does not allow a null emission, so when the callable returns null the
            // stream ends in onError, which leaves the row unchanged.
            return Observable.fromCallable(() -> {
                        Contact contact = null;
                        try {
                            contact = ContactsTableHandler.getInstance().getContactByFullPhone(fullPhone);

                            // Fall back to the looked-up number when the contact has none
                            if (TextUtils.isEmpty(contact.getProfileFullPhone())) {
                                contact.setProfileFullPhone(fullPhone);
                            }
                        } catch (Exception e) {
                            // Any failure, including a null contact from the lookup, is logged,
                            // and null is returned.
                            e.printStackTrace();
                        }
                        return contact;
                    }
            );
        }

        private void setContactDataToView(Contact contact) {
            Uri uri = Utils.getContactImageUri(contact);

            // Without an image uri the previous image stays in place.
            if (uri != null) {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(topContactImage.getResources().getDimensionPixelOffset(R.dimen.dp48),
                                topContactImage.getResources().getDimensionPixelOffset(R.dimen.dp48)))
                        .build();
                topContactImage.setImageRequest(request);
            }

            topContactTitle.setText(TextUtils.isEmpty(contact.getName()) ?
                    contact.getProfileFullPhone() :
                    contact.getName()
            );
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.columnTopContact) {
                // NO_POSITION is -1 while the row is being removed or laid out again, and indexing
                // the results with it would fail.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                final Message message = messages.get(getAdapterPosition());

                if (message == null) {
                    return;
                }

                // This cast requires the row to be inflated with its hosting Activity as the
                // context.
                Activity activity = (Activity) view.getContext();

                final Intent intent = new Intent();
                // The caller reads the chosen thread from the thread_id extra.
                intent.putExtra("thread_id", message.getThreadId());

                Utils.hideKeyboard(activity);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
}
