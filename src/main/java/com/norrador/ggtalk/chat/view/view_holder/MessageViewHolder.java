/*
 * Binds one chat message row in the RecyclerView: it colours and shows or hides the time bar,
 * cluster spacers, sender avatar and the time-and-status line for the current Cell, then puts the
 * view the Cell builds into the row's container. The avatar contact is looked up on the io
 * scheduler, and contactObserver applies it on the main thread. Selection is shared through the
 * adapter's previousSelectedPosition, so at most one row shows its expanded time details. setCell
 * must run before anything reads cell, because bindContent and onCellSelected dereference it.
 */
package com.norrador.ggtalk.chat.view.view_holder;

import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.view.activity.BaseChatScreenActivity;
import com.norrador.ggtalk.chat.view.adapter.CustomMessageAdapter;
import com.norrador.ggtalk.chat.view.cell.Cell;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.ContactsTableHandler;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.database.model.SeenDeliveryStatus;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.ColorUtils;
import com.norrador.ggtalk.utility.DateUtils;
import com.norrador.ggtalk.utility.Utils;
import com.norrador.ggtalk.utility.ViewAnimationUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

/**
 * Listens both for clicks on the whole row and for selection callbacks from the bound Cell.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Cell.CellSelectedListener {
    private View rootView;
    private View viewSpacerClusterHead;
    private View viewSpacerClusterTail;
    private View viewSpacerTimeBar;
    private SimpleDraweeView ivContact;
    private TextView tvDateTimeBar;
    private TextView tvTimeAndStatus;
    private ImageView ivMessageStatus;
    private Cell cell;
    /**
     * Holds the selection position shared by every holder of this adapter, so one holder can
     * deselect another's cell.
     */
    private CustomMessageAdapter adapter;

    public MessageViewHolder(View itemView, CustomMessageAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        this.rootView = itemView;
        viewSpacerClusterHead = rootView.findViewById(R.id.view_spacer_cluster_head);
        viewSpacerClusterTail = rootView.findViewById(R.id.view_spacer_cluster_tail);
        viewSpacerTimeBar = rootView.findViewById(R.id.view_spacer_time_bar);
        ivContact = rootView.findViewById(R.id.iv_contact);
        tvDateTimeBar = rootView.findViewById(R.id.tv_time_bar);
        tvTimeAndStatus = rootView.findViewById(R.id.tv_time_and_status);
        ivMessageStatus = rootView.findViewById(R.id.iv_message_status);
        // The listener sits on the root view, so onClick only acts when that root carries the
        // view_message_cell id.
        this.rootView.setOnClickListener(this);
    }

    /**
     * Registers this holder as the cell's selection listener before binding, so a later selection
     * reaches this holder's views.
     */
    public void setCell(Cell cell) {
        this.cell = cell;
        this.cell.setCellSelectedListener(this);
        bindContent();
    }

    public Cell getCell() {
        return cell;
    }

    private void bindContent() {
        // The compliment colour comes from preferences, with 70%-opacity black as the default, and
        // tints the texts, the time bar background and the status icon.
        int complimentColor = PrefManager.getSharePref().getAInt("chat_bg_compliment_color", ContextCompat.getColor(App.getInstance().getBaseContext(), R.color.black_70_opacity));
        tvDateTimeBar.setTextColor(complimentColor);
        tvTimeAndStatus.setTextColor(complimentColor);
        GradientDrawable drawable = (GradientDrawable) tvDateTimeBar.getBackground();
        if (drawable != null) {
            // A white text colour gets a 12% black pill behind it, and any other colour gets a 12%
            // white pill, so the text stays readable on either.
            drawable.setColor(ColorUtils.isWhite(complimentColor) ? ContextCompat.getColor(tvDateTimeBar.getContext(), R.color.black_12_opacity) : ContextCompat.getColor(tvDateTimeBar.getContext(), R.color.white_12_opacity));
        }
        ivMessageStatus.setColorFilter(ColorUtils.isWhite(complimentColor) ? ContextCompat.getColor(ivMessageStatus.getContext(), R.color.white) : ContextCompat.getColor(ivMessageStatus.getContext(), R.color.colorPrimary));
        tvDateTimeBar.setText(DateUtils.getCellTimeBarSpan(tvDateTimeBar.getContext(), cell.messagePart.getTime()));
        // The head spacer shows only on the cell whose own id equals its cluster's head id, which
        // is the first message of a cluster.
        viewSpacerClusterHead.setVisibility(cell.clusterHeadItemId == cell.clusterItemId ? View.VISIBLE : View.GONE);
        viewSpacerClusterTail.setVisibility(cell.clusterTail ? View.VISIBLE : View.GONE);
        if (cell.timeHeader) {
            viewSpacerTimeBar.setVisibility(View.VISIBLE);
            tvDateTimeBar.setVisibility(View.VISIBLE);
        } else {
            tvDateTimeBar.setVisibility(View.GONE);
            viewSpacerTimeBar.setVisibility(View.GONE);
        }
        // Only someone else's message that ends a cluster shows the avatar. INVISIBLE rather than
        // GONE keeps the bubble indented the same within a cluster.
        if (cell.messagePart.isMine() || !cell.clusterTail) {
            ivContact.setVisibility(View.INVISIBLE);
        } else {
            ivContact.setVisibility(View.VISIBLE);
            getContactObservable(cell.messagePart.getContactId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(contactObserver);
        }
        Date timeAndStatusTime = null;
        String status = "";
        // A null or empty status list both count as having no delivery report.
        boolean hasDeliveryReport = cell.messagePart.getDeliveryStatuses() != null && !cell.messagePart.getDeliveryStatuses().isEmpty();
        if (cell.messagePart.isMine() && hasDeliveryReport) {
            // Any SEEN status shows the seen icon and uses its time. Otherwise the
            // delivered icon uses the first status's time.
            SeenDeliveryStatus seenStatus = cell.messagePart.getDeliveryStatuses().where().equalTo("state", SeenDeliveryStatus.State.SEEN).findFirst();
            ivMessageStatus.setImageResource(seenStatus == null ? R.drawable.ic_delivered_icon : R.drawable.ic_seen_icon);
            ivMessageStatus.setVisibility(View.VISIBLE);
            timeAndStatusTime = seenStatus != null ? seenStatus.getUpdatedAt() : cell.messagePart.getDeliveryStatuses().first().getUpdatedAt();
            status = tvTimeAndStatus.getContext().getString(R.string.delivered);
        } else if (cell.messagePart.isMine() && !hasDeliveryReport && cell.messagePart.getState() == Message.State.SEND) {
            ivMessageStatus.setImageResource(R.drawable.ic_sent_icon);
            ivMessageStatus.setVisibility(View.VISIBLE);
        } else {
            ivMessageStatus.setVisibility(View.INVISIBLE);
        }
        // Covers every branch except the report branch. For example, an incoming message shows
        // just its own time with an empty status.
        if (timeAndStatusTime == null) {
            timeAndStatusTime = cell.messagePart.getTime();
            status = "";
        }
        tvTimeAndStatus.setText(DateUtils.getTimeAndStatusSpan(tvTimeAndStatus.getContext(), timeAndStatusTime, status));
        tvTimeAndStatus.setGravity(cell.messagePart.isMine() ? Gravity.END : Gravity.START);
        // Without a time header, the date bar appears only while the cell is selected. With one,
        // the bar stays visible whatever the selection state.
        if (!cell.timeHeader) {
            tvDateTimeBar.setVisibility(cell.selected ? View.VISIBLE : View.GONE);
        }
        tvTimeAndStatus.setVisibility(cell.selected ? View.VISIBLE : View.GONE);
        bindCell(rootView, cell);
    }

    /**
     * Looks for the Cell's view among the container's children. It hides every other child and
     * adds the view only if it is not already a child, so a recycled row can keep views from
     * earlier binds. A null view from onBind leaves the container untouched.
     */
    private void bindCell(View convertView, Cell messageCell) {
        FrameLayout viewCellContainer = convertView.findViewById(R.id.view_cell_container);
        View cellView = messageCell.onBind(viewCellContainer);
        if (cellView == null) {
            return;
        }
        cellView.setVisibility(View.VISIBLE);
        boolean hasView = false;
        for (int i = 0; i < viewCellContainer.getChildCount(); i++) {
            View childAt = viewCellContainer.getChildAt(i);
            if (childAt != cellView) {
                childAt.setVisibility(View.GONE);
            } else {
                hasView = true;
            }
        }
        if (!hasView) {
            viewCellContainer.addView(cellView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_message_cell) {
            if (view.getContext() instanceof BaseChatScreenActivity) {
                ((BaseChatScreenActivity) view.getContext()).onOutsideTouch();
            }
        }
    }

    /**
     * Keeps at most one selected cell across the adapter. previousSelectedPosition is NO_POSITION
     * when none is selected.
     */
    @Override
    public void onCellSelected(int position, boolean isSelected) {
        // unselect previously selected cell
        if (adapter.previousSelectedPosition != RecyclerView.NO_POSITION && (adapter.previousSelectedPosition < adapter.getItemCount())) {
            // Deselects the old cell only when a new one is being selected and the old one still
            // reports itself selected. The position is bounds-checked because items may have been
            // removed since it was stored.
            if (isSelected && adapter.getItem(adapter.previousSelectedPosition).selected)
                adapter.getItem(adapter.previousSelectedPosition).onCellSelected();

        }
        // Deselecting clears the shared position, so no later selection tries to deselect this
        // cell again.
        adapter.previousSelectedPosition = isSelected ? position : RecyclerView.NO_POSITION;
        cell.selected = isSelected;
        if (isSelected) {
            // A cell with a time header already shows its date bar, so only the time-and-status
            // line animates.
            if (!cell.timeHeader) {
                ViewAnimationUtils.expand(tvDateTimeBar);
            }
            ViewAnimationUtils.expand(tvTimeAndStatus);
        } else {
            if (!cell.timeHeader) {
                ViewAnimationUtils.collapse(tvDateTimeBar);
            }
            ViewAnimationUtils.collapse(tvTimeAndStatus);
        }

        // Scrolls so that the expanded details of the tapped row come into view.
        if (rootView.getParent() instanceof RecyclerView) {
            ((RecyclerView) rootView.getParent()).smoothScrollToPosition(position);
        }
    }

    private Observer<Contact> contactObserver = new Observer<Contact>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(Contact contact) {
            // The avatar may have been hidden since the lookup started, for example when the
            // holder was rebound, so the image loads only while it is still visible.
            if (ivContact.getVisibility() == View.VISIBLE && contact != null) {
                Uri imageUri = Utils.getContactImageUri(contact);
                if (imageUri != null) {
                    // Decodes the image at a 32dp square, the size of the avatar view.
                    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                            .setResizeOptions(new ResizeOptions(ivContact.getResources().getDimensionPixelOffset(R.dimen.dp32), ivContact.getResources().getDimensionPixelOffset(R.dimen.dp32)))
                            .build();
                    ivContact.setImageRequest(request);
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };


    /**
     * Any exception from the lookup is printed, and null is returned instead of the contact.
     */
    private Observable<Contact> getContactObservable(String fullphone) {
        return Observable.fromCallable(() -> {
            try {
                return getContact(fullphone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    /**
     * When the stored contact has an empty profile phone or original phonebook number, the
     * looked-up full phone fills it in, so later code always finds a number there.
     */
    private Contact getContact(String fullphone) {
        Contact contact = ContactsTableHandler.getInstance().getContactByFullPhone(fullphone);
        if (TextUtils.isEmpty(contact.getProfileFullPhone())) {
            contact.setProfileFullPhone(fullphone);
        }
        if (TextUtils.isEmpty(contact.getOriginalPhonebookNumber())) {
            contact.setOriginalPhonebookNumber(fullphone);
        }
        return contact;
    }


}
