/*
 * Feeds a RecyclerView of blocked contacts from a caller-supplied list of Data, with infinite
 * scroll and an empty-state row. The constructor hooks a scroll listener that asks the
 * PaginationListener for more once the last visible row nears the end. isLoading then blocks
 * further requests until the caller calls setLoaded. A null entry in the list renders as a
 * progress row, which removeItem can drop from the tail. When mShowNoItem is 1, every position
 * renders the empty view, and addItems or addItem switch it back to 0.
 */
package com.norrador.ggtalk.more.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.more.entity.profile.Data;
import com.norrador.ggtalk.more.interfaces.PaginationListener;
import com.norrador.ggtalk.more.viewholder.ViewHolderBlockedContact;
import com.norrador.ggtalk.more.viewholder.ViewHolderEmpty;
import com.norrador.ggtalk.more.viewholder.ViewHolderProgress;

import java.util.ArrayList;
import java.util.List;

public class BlockedContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = BlockedContactAdapter.class.getSimpleName();
    ViewType mViewType = new ViewType();
    /**
     * Holds 0 or 1 and is added straight to the item count, so the empty state contributes exactly
     * one extra row.
     */
    private int mShowNoItem = 0;

    private Data mData;
    private List<Data> mDataList;
    private Context mContext;

    private int mPosition;
    private int mTotalItemCount;
    private int mLastVisibleItem;
    private boolean isLoading;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int mVisibleThreshold = 1;
    private PaginationListener mPaginationListener;

    private BlockedItemClickListener mBlockedItemClickListener;

    public BlockedContactAdapter(Context context, List<Data> dataList, RecyclerView recyclerView, BlockedItemClickListener blockedItemClickListener) {
        this.mContext = context;
        this.mDataList = dataList;
        this.mBlockedItemClickListener = blockedItemClickListener;

        // Pagination is only wired for linear layouts; with any other layout manager no page is
        // ever requested.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    mTotalItemCount = linearLayoutManager.getItemCount();
                    mLastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and index 19 the last visible, 20 <= 19 + 1, so a
                    // page is requested; isLoading is set even when no listener is registered, so
                    // no later request fires until setLoaded.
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

    public void setmDataList(List<Data> dataList) {
        this.mDataList = dataList;
    }

    /**
     * Returns the first entry whose profile id matches ignoring case, skipping null progress
     * entries, or null when none matches or the list is empty.
     */
    public Data getmData(String fiendId) {
        if (mDataList != null && !mDataList.isEmpty()) {
            for (Data data : mDataList) {
                if (data != null && data.getProfile_id().equalsIgnoreCase(fiendId)) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Appends in place, so the list passed to the constructor or to setmDataList changes too, and
     * leaves the empty state.
     */
    public void addItems(List<Data> dataList) {
        mDataList.addAll(dataList);
        mShowNoItem = 0;
        notifyDataSetChanged();
    }

    public void addItem(Data data) {
        mDataList.add(data);
        if (mShowNoItem == 1) {
            // New data clears the empty state; the empty row is replaced, so rebind everything.
            mShowNoItem = 0;
            notifyDataSetChanged();
        } else {
            // getItemCount already includes the new entry, so getItemCount() - 1 is its index.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void removeAll(){
        // Swaps in a fresh list rather than clearing, so the caller's list keeps its items.
        mDataList = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void removeItem() {
        if (mDataList.size() > 0) {
            // The notified position is the new size, which was the index of the removed last
            // entry.
            mDataList.remove(mDataList.size() - 1);
            notifyItemRemoved(mDataList.size());
        }
    }

    public void removeBlockedItem(int position) {
        if (mDataList.size() > 0) {
            mDataList.remove(position);
            // Removing the last contact switches to the empty row instead of animating a removal.
            if (mDataList.isEmpty())
                showNoItem();
            else {
                notifyItemRemoved(position);
                // Rows after the removed one are rebound so they pick up their shifted positions.
                notifyItemRangeChanged(position, mDataList.size());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + mShowNoItem;
    }

    @Override
    public int getItemViewType(int position) {
        // In the empty state every position reports the empty type, whatever the list holds.
        if (mShowNoItem == 0) {
            if (mDataList.get(position) != null) {
                return mViewType.VIEW_BLOCKED;
            } else
                return mViewType.VIEW_PROGRESS;
        } else {
            return mViewType.VIEW_NO_DATA;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders are chosen by mShowNoItem first, matching the branch order in getItemViewType.
        if (mShowNoItem == 0) {
            if (viewType == mViewType.VIEW_BLOCKED) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocked_contact, parent, false);
                return new ViewHolderBlockedContact(mContext, view, this.mBlockedItemClickListener);
            } else if (viewType == mViewType.VIEW_PROGRESS) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
                return new ViewHolderProgress(view);
            }
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_empty, parent, false);
            return new ViewHolderEmpty(view, "action_block_list");
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (mShowNoItem == 0) {
            // The holder type decides the binding, so a null progress entry is never read for
            // contact fields.
            if (holder instanceof ViewHolderBlockedContact) {
                Data data = mDataList.get(position);
                ((ViewHolderBlockedContact) holder).onBind(data.getProfile_id(),
                        data.getProfile_nick_name(), data.getProfile_display_name(), data.getPhone(), data.getProfile_picture());
            } else if (holder instanceof ViewHolderProgress) {
                ((ViewHolderProgress) holder).onBind();
            }

        } else if (holder instanceof ViewHolderEmpty) {
            ((ViewHolderEmpty) holder).onBind(mContext.getString(R.string.msg_empty_block_list_title),
                    mContext.getString(R.string.msg_empty_block_list_message));
        }
    }

    public interface BlockedItemClickListener {
        void onBlockedItemClick(int position, String blockedFriendId);
    }

    /**
     * View type codes; they only need to stay distinct from each other.
     */
    class ViewType {
        int VIEW_PROGRESS = 1;
        int VIEW_NO_DATA = 2;
        int VIEW_BLOCKED = 3;
    }

}
