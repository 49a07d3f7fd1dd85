/*
 * Adapter for a RecyclerView that lists contacts: either app contacts or phonebook contacts,
 * chosen once by the constructor flag. Rows get alphabet section headers, an optional phone line
 * while search is expanded, and a profile image. Two list fields share one source: allContactList
 * is the unfiltered list, and mContactList is what is shown. setData resets both, and
 * setSearchFilter rebuilds only the shown list. A tap opens a profile screen, and a long press
 * opens a popup for chat, calls and delete.
 */
package com.norrador.ggtalk.contact.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.utility.ChatUtils;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.utility.ContactUtils;
import com.norrador.ggtalk.contact.view.activity.GGTalkContactProfileActivity;
import com.norrador.ggtalk.contact.view.activity.PhonebookContactProfileActivity;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.more.activity.ProfileActivity;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.CallUtils;
import com.norrador.ggtalk.utility.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactListViewHolder> {

    private Activity mContext;
    private ArrayList<Contact> mContactList;
    /**
     * The unfiltered source that search reads from. After the constructor or setData it is the
     * same list object as mContactList; filtering builds a new list, so this one is never changed
     * here.
     */
    private ArrayList<Contact> allContactList;
    /**
     * isPhonebookContact decides which contact fields feed the name, phone, image, search and
     * popup; mIsSearchExpanded decides whether rows show a phone line.
     */
    private boolean isPhonebookContact, mIsSearchExpanded;
    private TextView tvSearchResults;
    private View mViewNoItem;

    public ContactListAdapter(Activity context, ArrayList<Contact> aContactList, boolean isPhonebookContact, TextView tvSearchResults, View viewNoItem) {
        this.mContext = context;
        this.mContactList = aContactList;
        this.allContactList = aContactList;
        this.isPhonebookContact = isPhonebookContact;
        this.tvSearchResults = tvSearchResults;
        this.mViewNoItem = viewNoItem;
    }


    @NonNull
    @Override
    public ContactListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ContactListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_contact, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactListViewHolder viewHolder, int position) {

        // The display name falls back to the original phonebook number when the name is empty; the
        // header letter is taken from this same value.
        String contactName = "";

        if (!TextUtils.isEmpty(mContactList.get(position).getName())) {
            contactName = mContactList.get(position).getName();
        } else {
            contactName = mContactList.get(position).getOriginalPhonebookNumber();
        }

        viewHolder.tvContactName.setText(contactName);

        if (!TextUtils.isEmpty(contactName)) {
            // A row shows its header only when its letter differs from the previous row's, so
            // grouping relies on the list already being in order. For example, "Bob" followed by
            // "Ben" gives B and B, so the second header is hidden. An empty previous name counts
            // as "#".
            String currentAlphabet = String.valueOf(contactName.charAt(0)).toUpperCase(), previousAlphabet = "";

            if (position > 0) {
                String previousName = !TextUtils.isEmpty(mContactList.get(position - 1).getName()) ? mContactList.get(position - 1).getName() : mContactList.get(position - 1).getOriginalPhonebookNumber();
                previousAlphabet = TextUtils.isEmpty(previousName) ? "#" : String.valueOf(previousName.charAt(0)).toUpperCase();

                // Character.getNumericValue gives 10 to 35 for the letters a to z in either case,
                // 0 to 9 for digits and a negative value for symbols. So "Alice" keeps 'A' (10),
                // while "+639..." ('+', -1) and "5551" (5) both become "#".
                int currentChar = Character.getNumericValue(currentAlphabet.charAt(0));
                int previousChar = Character.getNumericValue(previousAlphabet.charAt(0));

                if (currentChar < 10 || currentChar > 35) {
                    currentAlphabet = "#";
                }

                if (previousChar < 10 || previousChar > 35) {
                    previousAlphabet = "#";
                }

                if (!TextUtils.equals(currentAlphabet, previousAlphabet)) {
                    viewHolder.tvAlphabetContact.setText(currentAlphabet);
                    viewHolder.tvAlphabetContact.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the header's space, so every row keeps the
                    // same indentation.
                    viewHolder.tvAlphabetContact.setVisibility(View.INVISIBLE);
                }
            } else {
                // The first row has no previous row, so it always shows its header, using the same
                // "#" rule.
                int currentChar = Character.getNumericValue(currentAlphabet.charAt(0));

                if (currentChar < 10 || currentChar > 35) {
                    currentAlphabet = "#";
                }

                viewHolder.tvAlphabetContact.setText(currentAlphabet);
                viewHolder.tvAlphabetContact.setVisibility(View.VISIBLE);
            }

        }

        // The badge appears only in phonebook mode, on contacts flagged as app users. Each branch
        // sets visibility both ways because row views are recycled.
        if (isPhonebookContact && mContactList.get(position).isUser()) {
            viewHolder.ivGGTalk.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivGGTalk.setVisibility(View.GONE);
        }

        // This flag is read only when a row is bound. App contacts show the profile number and
        // phonebook contacts show the number as stored in the phonebook.
        if (mIsSearchExpanded) {
            if (!isPhonebookContact) {
                viewHolder.tvMobileNo.setText(mContactList.get(position).getProfileFullPhone());
            } else {
                viewHolder.tvMobileNo.setText(mContactList.get(position).getOriginalPhonebookNumber());
            }
            viewHolder.tvMobileNo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvMobileNo.setVisibility(View.GONE);
        }

        // App contacts try the thumbnail URL first, then the local URI, then the placeholder;
        // phonebook contacts use only the URI.
        if (!isPhonebookContact) {
            if (!TextUtils.isEmpty(mContactList.get(position).getProfileImageThumb())) {
                Utils.setImageFromUrl(viewHolder.ivContact, mContactList.get(position).getProfileImageThumb(), R.drawable.placeholder_contact_with_background, true);
            } else if (!TextUtils.isEmpty(mContactList.get(position).getProfileImageUri())) {
                Utils.setImageFromUri(viewHolder.ivContact, mContactList.get(position).getProfileImageUri(), R.drawable.placeholder_contact_with_background, true);
            } else {
                viewHolder.ivContact.setImageResource(R.drawable.placeholder_contact_with_background);
            }
        } else {
            if (!TextUtils.isEmpty(mContactList.get(position).getProfileImageUri())) {
                Utils.setImageFromUri(viewHolder.ivContact, mContactList.get(position).getProfileImageUri(), R.drawable.placeholder_contact_with_background, true);
            } else {
                viewHolder.ivContact.setImageResource(R.drawable.placeholder_contact_with_background);
            }
        }

        // Only the last row shows the bottom spacer; other rows hide it so a recycled view does
        // not keep it.
        if (position == (getItemCount() - 1)) {
            viewHolder.viewBottomMargin.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewBottomMargin.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mContactList.size();
    }

    private void showOrHideNoItemView() {
        // The empty view appears only when the shown list is empty and the "pk10" preference is
        // true; otherwise it stays hidden even with no rows.
        if (mContactList.size() == 0 && PrefManager.getSharePref().getABoolean("pk10", false)) {
            mViewNoItem.setVisibility(View.VISIBLE);
        } else {
            mViewNoItem.setVisibility(View.GONE);
        }
    }

    /**
     * Replacing both lists drops any active filter. The no-item view is updated after notifying so
     * it matches the new size.
     */
    public void setData(ArrayList<Contact> aContactList) {
        this.mContactList = aContactList;
        this.allContactList = aContactList;
        notifyDataSetChanged();
        showOrHideNoItemView();
    }

    /**
     * No notify happens here, so rows on screen keep their old phone-line state until they are
     * next bound, for example by setSearchFilter.
     */
    public void setSearchExpanded(boolean mIsSearchExpanded) {
        this.mIsSearchExpanded = mIsSearchExpanded;
    }

    public void setSearchFilter(String searchString) {
        // A query made only of spaces counts as empty and restores the full list.
        if (!TextUtils.isEmpty(searchString) && !TextUtils.isEmpty(searchString.trim())) {
            mContactList = new ArrayList<Contact>();
            for (Contact contact : allContactList) {

                String contactName = "", phoneNumber = "";

                // Both modes build the name the same way. For the phone number, app contacts use
                // only the profile number, while phonebook contacts fall back to the original
                // number when the profile number is empty.
                if (!isPhonebookContact) {
                    if (!TextUtils.isEmpty(contact.getName())) {
                        contactName = contact.getName();
                    } else {
                        contactName = contact.getOriginalPhonebookNumber();
                    }
                    phoneNumber = contact.getProfileFullPhone();
                } else {
                    if (!TextUtils.isEmpty(contact.getName())) {
                        contactName = contact.getName();
                    } else {
                        contactName = contact.getOriginalPhonebookNumber();
                    }

                    if (!TextUtils.isEmpty(contact.getProfileFullPhone())) {
                        phoneNumber = contact.getProfileFullPhone();
                    } else {
                        phoneNumber = contact.getOriginalPhonebookNumber();
                    }
                }

                // The getters may return null, and contains() would throw on a null receiver, so
                // null becomes "".
                if (contactName == null) {
                    contactName = "";
                }
                if (phoneNumber == null) {
                    phoneNumber = "";
                }

                // Names are matched case-insensitively, so "jo" matches "John". The phone is not
                // lowercased, which makes no difference for digits; "555" matches "+15551234".
                if (contactName.toLowerCase().contains(searchString.toLowerCase()) || phoneNumber.contains(searchString.toLowerCase()))
                    mContactList.add(contact);
            }
            // The results label shows only when a non-empty query has at least one match.
            if (mContactList.size() > 0) {
                tvSearchResults.setVisibility(View.VISIBLE);
            } else {
                tvSearchResults.setVisibility(View.GONE);
            }
        } else {
            // The shown list goes back to the very same source object, so later setData or filter
            // calls start from it.
            mContactList = allContactList;
            tvSearchResults.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
        showOrHideNoItemView();
    }

    /**
     * Holds one row's views and serves as its own click and long-click listener, so both handlers
     * read the current position from the holder.
     */
    class ContactListViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        TextView tvAlphabetContact, tvContactName, tvMobileNo;
        CircleImageView ivContact;
        ImageView ivGGTalk;
        View viewBottomMargin;

        ContactListViewHolder(@NonNull View itemView) {
            super(itemView);
            tvAlphabetContact = itemView.findViewById(R.id.tv_alphabet_contact);
            tvContactName = itemView.findViewById(R.id.tv_contact_name);
            tvMobileNo = itemView.findViewById(R.id.tv_mobile_no);
            ivContact = itemView.findViewById(R.id.iv_contact);
            ivGGTalk = itemView.findViewById(R.id.iv_ggtalk);
            viewBottomMargin = itemView.findViewById(R.id.view_bottom_margin);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            int adapterPosition = getAdapterPosition();

            // getAdapterPosition returns -1 while a change is still pending, and the list may have
            // been replaced by a filter, so the index is checked before use.
            if (adapterPosition >= 0 && adapterPosition < mContactList.size()) {
                showCallOptionsPopup(mContactList.get(adapterPosition), tvContactName);
            }

            // Returning true consumes the long press, so a click is not also delivered.
            return true;
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();

            if (adapterPosition >= 0 && adapterPosition < mContactList.size()) {
                if (!isPhonebookContact) {
                    // An app contact whose full phone equals the stored "pk3" preference opens
                    // ProfileActivity instead of the contact profile.
                    if (!TextUtils.equals(mContactList.get(adapterPosition).getProfileFullPhone(), PrefManager.getSharePref().getAString("pk3", ""))) {
                        Intent intent = new Intent(mContext, GGTalkContactProfileActivity.class);
                        // The Contact is passed under the "contact" key; the cast to Serializable
                        // only succeeds if Contact implements it.
                        intent.putExtra("contact", (Serializable) mContactList.get(adapterPosition));
                        mContext.startActivity(intent);
                    } else {
                        mContext.startActivity(new Intent(mContext, ProfileActivity.class));
                    }
                } else {
                    Intent intent = new Intent(mContext, PhonebookContactProfileActivity.class);
                    intent.putExtra("contact", (Serializable) mContactList.get(adapterPosition));
                    mContext.startActivity(intent);
                }
            }
        }

    }

    /**
     * Menu items are changed by index, so this depends on the item order in menu_history_gg_user:
     * index 4 is renamed to the delete-contact title, and phonebook mode hides items 0 to 2.
     */
    private void showCallOptionsPopup(Contact mContact, View anchorView) {
        PopupMenu popup = new PopupMenu(mContext, anchorView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_history_gg_user, popup.getMenu());
        popup.getMenu().getItem(4).setTitle(R.string.text_delete_contact);
        if (isPhonebookContact) {
            popup.getMenu().getItem(0).setVisible(false);
            popup.getMenu().getItem(1).setVisible(false);
            popup.getMenu().getItem(2).setVisible(false);
        }
        // Every click, including unmatched ids, returns true, so the menu treats it as handled.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case com.norrador.ggtalk.R.id.action_send_message:
                    // Chat starts from the profile full phone, not the phonebook number.
                    ChatUtils.startOneToOneChat(mContext, mContact.getProfileFullPhone());
                    break;
                case com.norrador.ggtalk.R.id.action_free_call:
                    CallUtils.appToAppFreeAudioCall(mContext, mContact);
                    break;
                case com.norrador.ggtalk.R.id.action_video_call:
                    CallUtils.appToAppFreeVideoCall(mContext, mContact);
                    break;
                case com.norrador.ggtalk.R.id.action_gg_call:
                    CallUtils.appToCellularCall(mContext, mContact);
                    break;
                case com.norrador.ggtalk.R.id.action_delete:
                    // The third argument to showDeleteContactAlert is always equal to
                    // isPhonebookContact.
                    if (!isPhonebookContact) {
                        new ContactUtils().showDeleteContactAlert(mContext, mContact, false);
                    } else {
                        new ContactUtils().showDeleteContactAlert(mContext, mContact, true);
                    }
                    break;
                default:
            }
            return true;
        });
        popup.show(); //showing popup menu
    }
}
