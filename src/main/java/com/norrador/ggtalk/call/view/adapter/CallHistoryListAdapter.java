/*
 * Lists the call history as one row per history entry, where each entry groups the calls made with
 * one phone number. Binding fills the direction icon and the "direction, time" text at once, then
 * looks up the contact for the entry's phone on a background thread and applies its name and
 * picture on the main thread. A tap, a long press and the dialer button each read the entry at the
 * holder's current position. The two popup menus share one item handler, and every action goes to
 * the listener given to the constructor. The holder keeps the disposable of its latest lookup so
 * each new bind can cancel the one before it.
 */
package com.norrador.ggtalk.call.view.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.model.DBCallHistory;
import com.norrador.ggtalk.utility.DateUtils;
import com.norrador.ggtalk.utility.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.RealmResults;

public class CallHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row actions handed to the screen: call actions receive the looked-up contact, while delete
     * and details receive the history entry's id.
     */
    public interface CallHistoryClickEventListener {

        void appToAppPaidCall(Contact contact);

        void appToAppFreeAudioCall(Contact contact);

        void appToAppFreeVideoCall(Contact contact);

        void deleteHistory(String historyId);

        void showDetails(String historyId);
    }

    /**
     * Null until setData is called, which yields an empty list.
     */
    private RealmResults<DBCallHistory> mCallHistories;
    private CallHistoryClickEventListener mCallHistoryClickListener;

    /**
     * The listener may be null; every callback site checks it before use, so rows then do nothing
     * on click.
     */
    public CallHistoryListAdapter(CallHistoryClickEventListener CallHistoryClickEventListener) {
        this.mCallHistoryClickListener = CallHistoryClickEventListener;
    }

    /**
     * Redraws every row without computing which rows changed; null empties the list.
     */
    public void setData(RealmResults<DBCallHistory> callHistories) {
        this.mCallHistories = callHistories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCallHistories == null ? 0 : mCallHistories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_history, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            ((HistoryViewHolder) holder).bindTo();
        }
    }


    /**
     * Both popup menus register this holder as their item listener, so menu actions from either
     * are handled in onMenuItemClick.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        private TextView tvName, tvDetails;
        private ImageView ivDialer;
        private SimpleDraweeView ivProfileImage;
        /**
         * Set by the observer's onSubscribe and disposed on the next bind, so a slow lookup for
         * the row's previous entry cannot overwrite the new one.
         */
        private Disposable contactDisposable;

        HistoryViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
            initListener(itemView);
        }

        private void initView(View itemView) {
            tvName = itemView.findViewById(R.id.tvName);
            tvDetails = itemView.findViewById(R.id.tvDetails);
            ivProfileImage = itemView.findViewById(R.id.ivProfileImage);
            ivDialer = itemView.findViewById(R.id.ivDialer);
        }

        private void initListener(View itemView) {
            // The long-press menu always hides item 0 and also hides items 1 and 2 when the
            // contact is not an app user. Returning true consumes the press, so the click listener
            // below does not also fire.
            itemView.setOnLongClickListener(v -> {
                PopupMenu popup = new PopupMenu(itemView.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_history_gg_user, popup.getMenu());
                popup.getMenu().getItem(0).setVisible(false);
                ContactsTableHandler tableHandler = ContactsTableHandler.getInstance();
                // This contact lookup runs synchronously on the main thread each time the menu
                // opens, separate from the background lookup in bindTo.
                Contact contact = tableHandler.getContactByFullPhone(adapter().mCallHistories.get(getAdapterPosition()).getContactFullPhone());
                if (!contact.isUser()) {
                    popup.getMenu().getItem(1).setVisible(false);
                    popup.getMenu().getItem(2).setVisible(false);
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();
                return true;
            });

            // A tap opens the details for the entry's id, and only does so when both the listener
            // and the entry exist.
            itemView.setOnClickListener(view -> {
                DBCallHistory callHistory = adapter().mCallHistories.get(getAdapterPosition());
                if (adapter().mCallHistoryClickListener != null && callHistory != null) {
                    adapter().mCallHistoryClickListener.showDetails(callHistory.getId());
                }
            });

            // The dialer menu keeps every item visible but disables items 0 and 1 for contacts who
            // are not app users, so they show and cannot be chosen.
            ivDialer.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(ivDialer.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_history_on_dail_press, popup.getMenu());
                ContactsTableHandler tableHandler = ContactsTableHandler.getInstance();
                Contact contact = tableHandler.getContactByFullPhone(adapter().mCallHistories.get(getAdapterPosition()).getContactFullPhone());
                if (!contact.isUser()) {
                    popup.getMenu().getItem(0).setEnabled(false);
                    popup.getMenu().getItem(1).setEnabled(false);
                }
                popup.setOnMenuItemClickListener(this);
                popup.show();
            });
        }

        void bindTo() {
            // Reads by getAdapterPosition like the click handlers; a null entry returns before the
            // lookup, so the row keeps its previous contents.
            DBCallHistory data = mCallHistories.get(getAdapterPosition());
            if (data == null) {
                return;
            }
            Drawable callImage = null;
            StringBuilder details = new StringBuilder();
            // For example, a missed call builds "<missed label>, <time>"; a direction outside
            // these three leaves no icon and only the time text.
            switch (data.getCallDirection()) {
                case DBCallHistory.CallDirection.INCOMING:
                    callImage = ContextCompat.getDrawable(tvDetails.getContext(), R.drawable.ic_call_incoming);
                    details.append(tvDetails.getContext().getString(R.string.incoming_call)).append(", ");
                    break;
                case DBCallHistory.CallDirection.OUTGOING:
                    callImage = ContextCompat.getDrawable(tvDetails.getContext(), R.drawable.ic_call_outgoing);
                    details.append(tvDetails.getContext().getString(R.string.outgoing_call)).append(", ");
                    break;
                case DBCallHistory.CallDirection.MISSED:
                    callImage = ContextCompat.getDrawable(tvDetails.getContext(), R.drawable.ic_call_missed);
                    details.append(tvDetails.getContext().getString(R.string.missed_call)).append(", ");
                    break;
            }
            details.append(DateUtils.getTimeBarFormatString(tvDetails.getContext(), data.getUpdatedAt()));
            if(callImage != null){
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its intrinsic size here or the icon would not appear.
                callImage.setBounds(0, 0, callImage.getIntrinsicWidth(), callImage.getIntrinsicHeight());
            }
            // A null drawable clears the icon a recycled row may still show.
            tvDetails.setCompoundDrawables(callImage, null, null, null);
            tvDetails.setText(details.toString());

            // The contact lookup runs on the io scheduler and the result is applied on the main
            // thread. Every bind of this holder disposes the previous lookup and subscribes the
            // same observer.
            if (contactDisposable != null) {
                contactDisposable.dispose();
            }
            // Name and picture are not cleared before this call, so a recycled row shows the
            // previous entry's values until onNext or onError replaces them.
            getObservable(data.getContactFullPhone())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this.contactObserver);
        }

        private Observable<Contact> getObservable(String phoneNumber) {
            // In RxJava 2, a null result from fromCallable is signalled as an error. When the
            // lookup fails or returns null, the error goes to onError, which shows the entry's
            // phone and clears the image.
            return Observable.fromCallable(() -> {
                // Any exception, including a missing contact, is caught here and leaves contact
                // null; returning null then becomes the error described above.
                Contact contact = null;
                try {
                    ContactsTableHandler tableHandler = ContactsTableHandler.getInstance();
                    contact = tableHandler.getContactByFullPhone(phoneNumber);
                    // A blank profile number and a blank original phonebook number are both filled
                    // with the entry's phone, so the name fallback below has a number to show.
                    if (TextUtils.isEmpty(contact.getProfileFullPhone())) {
                        contact.setProfileFullPhone(phoneNumber);
                    }
                    if (TextUtils.isEmpty(contact.getOriginalPhonebookNumber())) {
                        contact.setOriginalPhonebookNumber(phoneNumber);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return contact;
            });
        }

        /**
         * One observer is reused for every bind of this holder, and it writes the disposable back
         * to contactDisposable.
         */
        private Observer<Contact> contactObserver = new Observer<Contact>() {
            @Override
            public void onSubscribe(Disposable d) {
                contactDisposable = d;
            }

            @Override
            public void onNext(Contact value) {
                setContactDataToView(value);
            }

            @Override
            public void onError(Throwable e) {
                // NO_POSITION means the holder no longer maps to an item, so there is no entry
                // whose phone could be shown.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || ivProfileImage == null) {
                    return;
                }
                // On failure the picture is cleared and the raw phone number from the entry stands
                // in for the name.
                ivProfileImage.setImageURI((Uri) null);
                tvName.setText(mCallHistories.get(position).getContactFullPhone());
            }

            @Override
            public void onComplete() {

            }
        };

        private void setContactDataToView(Contact contact) {

            // Without a contact, an image view or a position, the row is left as it is.
            if (contact == null || ivProfileImage == null || getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            Uri imageUri = Utils.getContactImageUri(contact);

            if (imageUri != null) {
                // Fresco decodes the picture at the dp44 square size rather than at full
                // resolution.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri)
                        .setResizeOptions(new ResizeOptions(ivProfileImage.getResources().getDimensionPixelOffset(R.dimen.dp44),
                                ivProfileImage.getResources().getDimensionPixelOffset(R.dimen.dp44)))
                        .build();

                ivProfileImage.setImageRequest(imageRequest);
            } else {
                ivProfileImage.setImageURI((Uri) null);
            }

            String displayName;

            // When the name is empty, the profile number is shown instead; the lookup has already
            // filled that number when it was blank.
            if (!TextUtils.isEmpty(contact.getName())) {
                displayName = contact.getName();
            } else {
                displayName = contact.getProfileFullPhone();
            }

            // For example, a contact named "Home" with 3 calls in the entry shows "Home (3)",
            // while an entry with a single call shows just "Home".
            int count = mCallHistories.get(getAdapterPosition()).getCallList().size();

            if (count > 1) {
                displayName += " (" + count + ")";
            }
            tvName.setText(displayName);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            ContactsTableHandler tableHandler = ContactsTableHandler.getInstance();
            // The contact is looked up once for whichever item was chosen; delete ignores it and
            // uses the entry's id instead.
            Contact contact = tableHandler.getContactByFullPhone(adapter().mCallHistories.get(getAdapterPosition()).getContactFullPhone());
            switch (item.getItemId()) {
                case R.id.action_delete:
                    DBCallHistory callHistory = adapter().mCallHistories.get(getAdapterPosition());
                    if (adapter().mCallHistoryClickListener != null && callHistory != null) {
                        adapter().mCallHistoryClickListener.deleteHistory(callHistory.getId());
                    }
                    return true;
                case R.id.action_gg_call:
                    if (adapter().mCallHistoryClickListener != null && contact != null) {
                        // Blank numbers are filled from the entry, just as in the background
                        // lookup, before the paid call; this action has no app-user check.
                        if (TextUtils.isEmpty(contact.getProfileFullPhone())) {
                            contact.setProfileFullPhone(adapter().mCallHistories.get(getAdapterPosition()).getContactFullPhone());
                        }
                        if (TextUtils.isEmpty(contact.getOriginalPhonebookNumber())) {
                            contact.setOriginalPhonebookNumber(adapter().mCallHistories.get(getAdapterPosition()).getContactFullPhone());
                        }
                        adapter().mCallHistoryClickListener.appToAppPaidCall(contact);
                    }
                    return true;
                case R.id.action_free_call:
                    // Both free calls also require an app user, matching the items the menus hide
                    // or disable.
                    if (adapter().mCallHistoryClickListener != null && contact != null && contact.isUser()) {
                        adapter().mCallHistoryClickListener.appToAppFreeAudioCall(contact);
                    }
                    return true;
                case R.id.action_video_call:
                    if (adapter().mCallHistoryClickListener != null && contact != null && contact.isUser()) {
                        adapter().mCallHistoryClickListener.appToAppFreeVideoCall(contact);
                    }
                    return true;
            }
            // Unknown item ids return false so the popup treats the click as unhandled.
            return false;
        }
    }

    /**
     * Lets the holder reach the outer adapter's fields explicitly from inside its lambdas.
     */
    private CallHistoryListAdapter adapter() {
        return this;
    }
}
