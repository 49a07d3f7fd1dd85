/*
 * Shows the chat background choices as a two-column grid and tracks which one is applied and which
 * one is being saved. The applied index starts from the "chat_bg_position" preference, or 0 if
 * unset. A tap marks its row as loading and hands the index to the hosting
 * ChatBackgroundListActivity, and updateSelectedPosition ends the loading state and moves the
 * check mark. Each row is rebound from these two indexes, so notifyItemChanged is enough to
 * refresh a row's indicators.
 */
package com.norrador.ggtalk.chat.view.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.model.ChatBackground;
import com.norrador.ggtalk.chat.view.activity.ChatBackgroundListActivity;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.DirectoryManager;

import java.io.File;
import java.util.List;

public class ChatBackgroundListAdapter extends RecyclerView.Adapter<ChatBackgroundListAdapter.ChatBackgroundViewHolder> {

    private List<ChatBackground.Background> backgroundList;
    private int selectedPosition;
    /**
     * -1 means no background is being saved; while it holds a row index, further taps are ignored.
     */
    private int loadingPosition = -1;

    public ChatBackgroundListAdapter(List<ChatBackground.Background> backgroundList) {
        this.backgroundList = backgroundList;
        selectedPosition = PrefManager.getSharePref().getAInt("chat_bg_position", 0);
    }

    @NonNull
    @Override
    public ChatBackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.column_chat_background, parent, false);
        return new ChatBackgroundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatBackgroundViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return backgroundList.size();
    }

    /**
     * Ends any loading state and marks position as applied. The row that was loading is rebound
     * only when it differs from position, since position is rebound anyway.
     */
    public void updateSelectedPosition(int position) {
        selectedPosition = position;
        int previousLoadingPosition = loadingPosition;
        loadingPosition = -1;
        if (previousLoadingPosition != position) {
            notifyItemChanged(previousLoadingPosition);
        }
        notifyItemChanged(position);
    }

    class ChatBackgroundViewHolder extends RecyclerView.ViewHolder {

        private int width;
        private int height;

        private SimpleDraweeView sdvChatBg;
        private ImageView ivCheckStatus;
        private ProgressBar pbSavingProgressBar;

        ChatBackgroundViewHolder(@NonNull View itemView) {
            super(itemView);
            width = getColumnWidth();
            // A 504 px wide cell comes out 840 px tall (504 * 30 / 18).
            height = width * 30 / 18; // ratio 18:30
            itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

            sdvChatBg = itemView.findViewById(R.id.sdvChatBackground);
            ivCheckStatus = itemView.findViewById(R.id.ivCheckStatus);
            pbSavingProgressBar = itemView.findViewById(R.id.pbSavingImage);

            itemView.setOnClickListener(view -> {
                // Taps are dropped while the holder has no adapter position, on the row already
                // applied, or while any row is loading.
                if (getAdapterPosition() == RecyclerView.NO_POSITION
                        || selectedPosition == getAdapterPosition() || loadingPosition != -1)
                    return;
                int previousSelectedPosition = selectedPosition;
                // Selection is cleared while saving, so no row shows a check mark until
                // updateSelectedPosition is called.
                selectedPosition = -1;
                notifyItemChanged(previousSelectedPosition);
                // The tapped row becomes the loading row and its index goes to the activity. The
                // row's view must belong to a ChatBackgroundListActivity context, or the cast
                // throws ClassCastException.
                loadingPosition = getAdapterPosition();
                notifyItemChanged(loadingPosition);
                ((ChatBackgroundListActivity) view.getContext()).setChatBackground(getAdapterPosition());
            });
        }

        void bind() {
            // The loading spinner takes precedence over the check mark; a row that is neither
            // loading nor applied shows no indicator.
            if (loadingPosition == getAdapterPosition()) {
                ivCheckStatus.setVisibility(View.GONE);
                pbSavingProgressBar.setVisibility(View.VISIBLE);
            } else if (selectedPosition == getAdapterPosition()) {
                pbSavingProgressBar.setVisibility(View.GONE);
                ivCheckStatus.setVisibility(View.VISIBLE);
            } else {
                pbSavingProgressBar.setVisibility(View.GONE);
                ivCheckStatus.setVisibility(View.GONE);
            }

            ImageRequestBuilder builder;
            // Index 0 always shows the bundled default drawable, whatever list entry 0 holds;
            // other rows load from their list entry.
            if (getAdapterPosition() == 0) {
                builder = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.ic_chat_background);
            } else {
                Uri uri = getUriForChatBackground(backgroundList.get(getAdapterPosition()));
                builder = ImageRequestBuilder.newBuilderWithSource(uri);
            }

            // Decoding is downsized to the cell's pixel size.
            builder.setResizeOptions(new ResizeOptions(width, height));
            sdvChatBg.setImageRequest(builder.build());
        }

        /**
         * Prefers the full background file if it is already in the background directory, and
         * otherwise falls back to the entry's thumb, which may give a null Uri if it cannot be
         * parsed.
         */
        private Uri getUriForChatBackground(ChatBackground.Background background) {
            File file = DirectoryManager.getChatBackgroundFile(background.getChatbgName());
            if (file.exists()) {
                return UriUtil.getUriForFile(file);
            }
            return UriUtil.parseUriOrNull(background.getThumb());
        }

        /**
         * Half the screen width after subtracting the dp24 margin; for instance, a 1080 px screen
         * with a 72 px margin gives 504 px.
         */
        private int getColumnWidth() {
            return (App.getInstance().getResources().getDisplayMetrics().widthPixels -
                    App.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp24)) / 2;
        }
    }
}
