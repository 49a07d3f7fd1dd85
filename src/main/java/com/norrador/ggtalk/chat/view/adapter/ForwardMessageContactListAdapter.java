/*
 * Shows contacts to forward a message to, backed by a full list and a filtered list; only the
 * filtered list is displayed and counted. Each row derives a section header from whether its entry
 * is a recent chat, and an index letter from its name's first character, both by comparing with
 * the row above. Headers and letters therefore group correctly only when the filtered list keeps
 * recent chats together and names in order. Taps on the avatar, check mark or title report the
 * entry to a ForwardMessageContactListener, and the setters here do not notify the RecyclerView.
 */
package com.norrador.ggtalk.chat.view.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.listener.ForwardMessageContactListener;
import com.norrador.ggtalk.chat.model.ForwardMessageContactModel;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;

public class ForwardMessageContactListAdapter extends RecyclerView.Adapter<ForwardMessageContactListAdapter.ContactViewHolder> {

    private ArrayList<ForwardMessageContactModel> allContactModels = new ArrayList<>();
    private ArrayList<ForwardMessageContactModel> filteredContactModels = new ArrayList<>();
    private ForwardMessageContactListener listener;

    public ForwardMessageContactListAdapter(ForwardMessageContactListener listener) {
        this.listener = listener;
    }

    /**
     * When no filtered list is set yet, the filtered list becomes the same list object as the full
     * list, so changes to one show in the other until setFilteredContactModels replaces it.
     */
    public void setAllContactModels(ArrayList<ForwardMessageContactModel> allContactModels) {
        this.allContactModels = allContactModels;
        if (this.filteredContactModels.isEmpty()){
            setFilteredContactModels(this.allContactModels);
        }
    }

    public ArrayList<ForwardMessageContactModel> getFilteredContactModels() {
        return this.filteredContactModels;
    }

    /**
     * Replaces the displayed list without notifying; rows change only after the caller triggers a
     * notify.
     */
    public void setFilteredContactModels(ArrayList<ForwardMessageContactModel> filteredModels) {
        this.filteredContactModels = filteredModels;
    }

    public ArrayList<ForwardMessageContactModel> getAllContactModels() {
        return this.allContactModels;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forward_message_contact, parent, false);
        return new ContactViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return this.filteredContactModels.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvHeader;
        private TextView tvContactIndex;
        private SimpleDraweeView sdvContactImage;
        private ImageView ivSelected;
        private TextView tvContactTitle;

        ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvHeader);
            tvContactIndex = itemView.findViewById(R.id.tvContactIndex);
            sdvContactImage = itemView.findViewById(R.id.sdvContactImage);
            sdvContactImage.setOnClickListener(this);
            ivSelected = itemView.findViewById(R.id.ivSelected);
            ivSelected.setOnClickListener(this);
            tvContactTitle = itemView.findViewById(R.id.tvContactTitle);
            tvContactTitle.setOnClickListener(this);
        }

        void bind() {
            // The header shows on the first row and wherever isRecentChat differs from the row
            // above. It reads "top contacts" for recent chats and the contacts title otherwise.
            if (getAdapterPosition() != 0 && filteredContactModels.get(getAdapterPosition()).isRecentChat() ==
                    filteredContactModels.get(getAdapterPosition() - 1).isRecentChat()) {
                tvHeader.setVisibility(View.GONE);
            } else {
                tvHeader.setText(filteredContactModels.get(getAdapterPosition()).isRecentChat() ?
                        R.string.top_contacts : R.string.text_ggfone_contacts);
                tvHeader.setVisibility(View.VISIBLE);
            }

            // The name, or the profile phone when the name is empty; it must be non-empty, since
            // its first character is read below.
            String contactName = !TextUtils.isEmpty(filteredContactModels.get(getAdapterPosition()).getContact().getName()) ?
                    filteredContactModels.get(getAdapterPosition()).getContact().getName() :
                    filteredContactModels.get(getAdapterPosition()).getContact().getProfileFullPhone();

            // Rows that start the list or a section always show an index: the uppercased first
            // character, or # when it is not a letter.
            if (getAdapterPosition() == 0 || tvHeader.getVisibility() == View.VISIBLE) {
                char tag = String.valueOf(contactName.charAt(0)).toUpperCase().charAt(0);
                boolean isAlphabet = Character.isLetter(tag);
                if (isAlphabet) {
                    tvContactIndex.setText(String.valueOf(tag));
                } else {
                    tvContactIndex.setText("#");
                }
                tvContactIndex.setVisibility(View.VISIBLE);
            } else {
                char tag = String.valueOf(contactName.charAt(0)).toUpperCase().charAt(0);
                char tagPrevious = String.valueOf(((!TextUtils.isEmpty(filteredContactModels.get(getAdapterPosition() - 1).getContact().getName())) ?
                        filteredContactModels.get(getAdapterPosition() - 1).getContact().getName() :
                        filteredContactModels.get(getAdapterPosition() - 1).getContact().getProfileFullPhone()
                ).charAt(0)).toUpperCase().charAt(0);

                // Other rows compare their index with the one in the row above, mapping anything
                // that is not uppercase after uppercasing to #, and show it only when it changes.
                // For example, "Alex" after "anna" gets A = A and hides its index, while "+1 555"
                // after "Zed" gets # and shows it.
                char indexTag = Character.isUpperCase(tag) ? tag : "#".charAt(0);
                char previousIndexTag = Character.isUpperCase(tagPrevious) ? tagPrevious : "#".charAt(0);

                if (!TextUtils.equals(String.valueOf(indexTag), String.valueOf(previousIndexTag))) {
                    tvContactIndex.setText(String.valueOf(indexTag));
                    tvContactIndex.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the index view's space in the layout.
                    tvContactIndex.setVisibility(View.INVISIBLE);
                }
            }

            Uri uri = Utils.getContactImageUri(filteredContactModels.get(getAdapterPosition()).getContact());
            // The image request is made only when the contact has an image URI, decoded at dp40
            // square.
            if (uri != null) {
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(sdvContactImage.getResources()
                                .getDimensionPixelOffset(R.dimen.dp40),
                                sdvContactImage.getResources().getDimensionPixelOffset(R.dimen.dp40)))
                        .build();
                sdvContactImage.setImageRequest(imageRequest);
            }
            ivSelected.setVisibility(filteredContactModels.get(getAdapterPosition()).isSelected() ? View.VISIBLE : View.GONE);
            tvContactTitle.setText(contactName);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivSelected:
                case R.id.sdvContactImage:
                case R.id.tvContactTitle:
                    // Taps while the holder has no adapter position are dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    if (listener != null) {
                        // Asks the listener for the opposite of the current flag:
                        // onContactSelected when the entry is unselected, onContactRemoved when it
                        // is selected. Neither the model nor the row is changed here.
                        boolean isSelected = !filteredContactModels.get(getAdapterPosition()).isSelected();
                        if (listener != null) {
                            if (isSelected) {
                                listener.onContactSelected(filteredContactModels.get(getAdapterPosition()));
                            } else {
                                listener.onContactRemoved(filteredContactModels.get(getAdapterPosition()));
                            }
                        }
                    }
                    break;
            }
        }
    }
}
