/*
 * Feeds a RecyclerView of Notification items with infinite scroll and an empty-state row. A scroll
 * listener set up in the constructor asks the PaginationListener for the next page when the last
 * visible row is within mVisibleThreshold of the end. It then holds isLoading true until setLoaded
 * is called. Null entries render as progress rows and can be dropped from the tail with
 * removeItem. showNoItem turns the whole list into one empty-view row until addItems or addItem
 * clears that state.
 */
package com.norrador.ggtalk.more.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.more.entity.notification.Notification;
import com.norrador.ggtalk.more.interfaces.PaginationListener;
import com.norrador.ggtalk.more.viewholder.ViewHolderEmpty;
import com.norrador.ggtalk.more.viewholder.ViewHolderNotification;
import com.norrador.ggtalk.more.viewholder.ViewHolderProgress;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = NotificationListAdapter.class.getSimpleName();
    ViewType mViewType = new ViewType();
    /**
     * Either 0 or 1; it is summed into getItemCount to add the empty row.
     */
    private int mShowNoItem = 0;

    private Notification mNotification;
    private List<Notification> mNotificationList;
    private Context mContext;

    private int mPosition;
    private int mTotalItemCount;
    private int mLastVisibleItem;
    private boolean isLoading;
    private int mVisibleThreshold = 1;
    private PaginationListener mPaginationListener;

    public NotificationListAdapter(Context context, List<Notification> notificationList, RecyclerView recyclerView) {
        this.mContext = context;
        this.mNotificationList = notificationList;

        // Other layout managers get no scroll listener, so no pages are ever requested.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    mTotalItemCount = linearLayoutManager.getItemCount();
                    mLastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 10 items and index 9 visible, 10 <= 9 + 1 triggers one request; further
                    // scrolling is ignored until setLoaded resets isLoading, even when no listener
                    // was set.
                    if (!isLoading && mTotalItemCount <= (mLastVisibleItem + mVisibleThreshold)) {

                        if (mPaginationListener != null)
                            mPaginationListener.onPaginateData();

                        isLoading = true;
                    }
                }
            });
        }
    }

    public void setmPaginationListener(PaginationListener paginationListener) {
        mPaginationListener = paginationListener;
    }

    public void setLoaded() {
        isLoading = false;
    }

    public void showNoItem() {
        this.mShowNoItem = 1;
        notifyDataSetChanged();
    }

    public void setmNotificationList(List<Notification> notificationList) {
        this.mNotificationList = notificationList;
    }

    /**
     * Matches by numeric id with ==, skipping null progress entries, and returns the first match
     * or null.
     */
    public Notification getmNotification(int id) {
        if (mNotificationList != null && !mNotificationList.isEmpty()) {
            for (Notification notification : mNotificationList) {
                if (notification != null && notification.getId() == id) {
                    return notification;
                }
            }
        }
        return null;
    }

    public void addItems(List<Notification> notificationList) {
        // Changes the current list in place, including one handed in by the caller, and leaves the
        // empty state.
        mNotificationList.addAll(notificationList);
        mShowNoItem = 0;
        notifyDataSetChanged();
    }

    public void addItem(Notification notification) {
        mNotificationList.add(notification);
        if (mShowNoItem == 1) {
            // New data clears the empty state; the empty row is replaced, so rebind everything.
            mShowNoItem = 0;
            notifyDataSetChanged();
        } else {
            // The count already holds the new item, so count minus one is its position.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeAll(){
        // A new list is assigned, leaving the caller's list untouched; mShowNoItem keeps its
        // value.
        mNotificationList = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void removeItem() {
        if (mNotificationList.size() > 0) {
            mNotificationList.remove(mNotificationList.size() - 1);
            // After removal the size equals the old last index, which is the position reported.
            notifyItemRemoved(mNotificationList.size());
        }
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size() + mShowNoItem;
    }

    @Override
    public int getItemViewType(int position) {
        // While the empty state is on, every position maps to the empty view type.
        if (mShowNoItem == 0) {
            if (mNotificationList.get(position) != null) {
                return mViewType.VIEW_NOTIFICATION;
            } else
                return mViewType.VIEW_PROGRESS;
        } else {
            return mViewType.VIEW_NO_DATA;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders are picked by mShowNoItem first, matching getItemViewType.
        if (mShowNoItem == 0) {
            if (viewType == mViewType.VIEW_NOTIFICATION) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
                return new ViewHolderNotification(mContext, view);
            } else if (viewType == mViewType.VIEW_PROGRESS) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
                return new ViewHolderProgress(view);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty, parent, false);
            return new ViewHolderEmpty(view, "action_notification_list");
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (mShowNoItem == 0) {
            // The holder type decides the binding, so a null progress entry is never handed to the
            // notification holder.
            if (holder instanceof ViewHolderNotification) {
                ((ViewHolderNotification) holder).onBind(mNotificationList.get(position));
            } else if (holder instanceof ViewHolderProgress) {
                ((ViewHolderProgress) holder).onBind();
            }

        } else if (holder instanceof ViewHolderEmpty) {
            ((ViewHolderEmpty) holder).onBind(mContext.getString(R.string.msg_empty_notification_title),
                    mContext.getString(R.string.msg_empty_notification_message));
        }
    }

    /**
     * These codes only need to stay distinct; onCreateViewHolder never compares against the empty
     * type, because it uses mShowNoItem instead.
     */
    class ViewType {
        int VIEW_PROGRESS = 1;
        int VIEW_NO_DATA = 2;
        int VIEW_NOTIFICATION = 3;
    }

}
