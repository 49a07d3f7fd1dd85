/*
 * Backs a contact picker list: contact rows grouped under letter markers and a header, optionally
 * topped by a horizontal strip of recently transferred profiles or, when there are none, of
 * top-contact message threads. Each data set is kept twice, a full copy set by its setter and a
 * filtered copy that filterList narrows or restores. The view-type, count and bind methods read
 * the filtered copies, except the profile strip, which binds allProfiles. getItemCount also
 * recomputes additionalItemCount, the number of rows above the first contact, which contact rows
 * subtract from their adapter position to index filteredContacts. Tapping a contact hands it back
 * as the hosting activity's result and closes that activity.
 */
package com.norrador.ggtalk.contact.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.view.adapter.TopContactsRecyclerViewAdapter;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.creditdetails.view.adapter.RecentlyTransferredProfilesRecyclerAdapter;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.itemdecor.HorizontalSpaceDecoration;
import com.norrador.ggtalk.utility.Utils;

import io.realm.RealmResults;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactSelectionRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * When no search is active, filteredContacts is the very same list object as allContacts;
     * during a search it is a new list holding only the matches.
     */
    private ArrayList<Contact> allContacts = new ArrayList<>();
    private ArrayList<Contact> filteredContacts = new ArrayList<>();
    private ArrayList<Profile> allProfiles = new ArrayList<>();
    private ArrayList<Profile> filteredProfiles = new ArrayList<>();
    /**
     * filteredMessages is set to null during a search, which removes the top-contacts strip from
     * getItemViewType and getItemCount.
     */
    private RealmResults<Message> allMessages;
    private RealmResults<Message> filteredMessages;
    /**
     * Selects phonebook mode, which changes the number that is searched and shown, the app-user
     * badge and where the avatar image comes from.
     */
    private boolean isPhonebookContact;
    /**
     * True while a non-blank query is active; the profile and message setters then only store the
     * new full set and leave the filtered copies alone.
     */
    private boolean isFiltering;
    /**
     * Holds 0, 1 or 2 and is rewritten on every getItemCount call; contact holders subtract it
     * from their adapter position to get an index into filteredContacts.
     */
    private int additionalItemCount;
    private int contactLabelId = R.string.text_ggfone_contacts;
    /**
     * Made visible whenever the list has no rows at all, and hidden otherwise.
     */
    private View noItemView;

    public ContactSelectionRecyclerAdapter(View noItemView, int contactLabelId, boolean isPhonebookContact) {
        this.noItemView = noItemView;
        this.contactLabelId = contactLabelId;
        this.isPhonebookContact = isPhonebookContact;
    }

    /**
     * View types are layout resource ids, so onCreateViewHolder can inflate the type directly. A
     * non-empty profile list takes precedence over messages; for example, with profiles present,
     * position 0 is the transferred strip, 1 the header, 2 and on contacts.
     */
    @Override
    public int getItemViewType(int position) {
        if (filteredProfiles != null && !filteredProfiles.isEmpty()) {
            if (position == 0) {
                return R.layout.row_recenly_transferred;
            } else if (position == 1) {
                return R.layout.row_text_header;
            } else {
                return R.layout.row_contact;
            }
        } else if (filteredMessages != null && !filteredMessages.isEmpty()) {
            if (position == 0) {
                return R.layout.row_top_contacts;
            } else if (position == 1) {
                return R.layout.row_text_header;
            } else {
                return R.layout.row_contact;
            }
        }

        if (position == 0) {
            return R.layout.row_text_header;
        }

        return R.layout.row_contact;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(viewType, viewGroup, false);
        // The inflated layout decides the holder; any type other than the three extra rows is
        // treated as a contact row.
        if (viewType == R.layout.row_recenly_transferred) {
            return new ContactSelectionRecyclerAdapter.RecentlyTransferredViewHolder(view);
        } else if (viewType == R.layout.row_top_contacts) {
            return new ContactSelectionRecyclerAdapter.TopContactsViewHolder(view);
        } else if (viewType == R.layout.row_text_header) {
            return new ContactSelectionRecyclerAdapter.HeaderViewHolder(view);
        } else {
            return new ContactSelectionRecyclerAdapter.ContactListViewHolder(view);
        }

    }

    /**
     * The position argument is not used; each holder works out its own index from
     * getAdapterPosition when it binds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ContactSelectionRecyclerAdapter.RecentlyTransferredViewHolder) {
            ((ContactSelectionRecyclerAdapter.RecentlyTransferredViewHolder) viewHolder).bindTo();
        } else if (viewHolder instanceof ContactSelectionRecyclerAdapter.TopContactsViewHolder) {
            ((ContactSelectionRecyclerAdapter.TopContactsViewHolder) viewHolder).bindTo();
        } else if (viewHolder instanceof ContactSelectionRecyclerAdapter.HeaderViewHolder) {
            ((ContactSelectionRecyclerAdapter.HeaderViewHolder) viewHolder).bindTo();
        } else if (viewHolder instanceof ContactSelectionRecyclerAdapter.ContactListViewHolder) {
            ((ContactSelectionRecyclerAdapter.ContactListViewHolder) viewHolder).bindTo();
        }
    }

    @Override
    public int getItemCount() {
        // Reset on every call so the offset always matches the current filtered data, since
        // contact rows read it when binding and on click.
        additionalItemCount = 0;
        if ((filteredProfiles != null && !filteredProfiles.isEmpty()) || (filteredMessages != null && !filteredMessages.isEmpty())) {
            additionalItemCount = additionalItemCount + 1;
        }
        // The header is counted only when there are contacts; with no contacts the count is 0, or
        // 1 when just the strip remains. Example: 5 contacts plus profiles gives 2 extra rows and
        // 7 in total.
        if (filteredContacts != null && !filteredContacts.isEmpty()) {
            additionalItemCount = additionalItemCount + 1;
            return filteredContacts.size() + additionalItemCount;
        }

        return additionalItemCount;
    }

    private void showOrHideNoItemView() {
        // Calling getItemCount here also refreshes additionalItemCount, so the empty view and the
        // row offset stay in step after each data change.
        if (getItemCount() == 0) {
            noItemView.setVisibility(View.VISIBLE);
        } else {
            noItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other setters this always redraws; during a search filteredContacts keeps the
     * earlier matches, so new contacts are only searched on the next filterList call.
     */
    public void setContactData(ArrayList<Contact> contacts) {
        this.allContacts = contacts;
        if (!isFiltering) {
            filteredContacts = allContacts;
        }
        notifyDataSetChanged();
        showOrHideNoItemView();
    }

    /**
     * While a query is active the new profiles are only stored. They appear when filterList
     * receives a blank query. The whole list is refreshed.
     */
    public void setProfileData(ArrayList<Profile> profiles) {
        this.allProfiles = profiles;
        if (!isFiltering) {
            filteredProfiles = allProfiles;
            notifyDataSetChanged();
            showOrHideNoItemView();
        }
    }

    /**
     * Follows the same rule as setProfileData: while searching, new threads are stored and shown
     * only after a blank query restores them.
     */
    public void setMessageThreadData(RealmResults<Message> messages) {
        this.allMessages = messages;
        if (!isFiltering) {
            filteredMessages = allMessages;
            notifyDataSetChanged();
            showOrHideNoItemView();
        }
    }

    public void filterList(String query) {
        // Blank or whitespace-only queries restore all three full sets by reference and end
        // filtering, bringing back the strip and the normal header label.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            filteredContacts = allContacts;
            filteredProfiles = allProfiles;
            filteredMessages = allMessages;
            isFiltering = false;
        } else {
            // Only contacts are searched; profiles are emptied and messages nulled, so a search
            // shows just the results header and matching contacts.
            filteredContacts = new ArrayList<>();
            filteredProfiles = new ArrayList<>();
            filteredMessages = null;
            isFiltering = true;
            // Name matching is case-insensitive: the query "Ann" becomes "ann" and matches a
            // contact named "Joanna".
            query = query.toLowerCase();

            for (Contact contact : allContacts) {
                String contactName;
                String contactNumber;

                // Both modes fall back from name to the original phonebook number; only phonebook
                // mode falls back for the searched number when the profile phone is empty.
                if (!isPhonebookContact) {
                    contactName = !TextUtils.isEmpty(contact.getName()) ? contact.getName(): contact.getOriginalPhonebookNumber();
                    contactNumber = contact.getProfileFullPhone();
                } else {
                    contactName = !TextUtils.isEmpty(contact.getName()) ? contact.getName(): contact.getOriginalPhonebookNumber();
                    contactNumber = !TextUtils.isEmpty(contact.getProfileFullPhone()) ? contact.getProfileFullPhone(): contact.getOriginalPhonebookNumber();
                }

                // Null name or number becomes an empty string so the contains checks below cannot
                // throw on contacts with missing fields.
                contactName = contactName == null ? "" : contactName;
                contactNumber = contactNumber == null ? "" : contactNumber;

                // The number is compared without lower-casing, which only matters for letters, so
                // a digit query such as "555" matches any number containing it.
                if ((contactName.toLowerCase()).contains(query.toLowerCase()) || contactNumber.contains(query.toLowerCase())) {
                    filteredContacts.add(contact);
                }
            }
        }

        notifyDataSetChanged();
        showOrHideNoItemView();
    }

    class RecentlyTransferredViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rvRecentlyTransferred;
        private RecentlyTransferredProfilesRecyclerAdapter adapter;

        RecentlyTransferredViewHolder(View itemView) {
            super(itemView);
            rvRecentlyTransferred = (RecyclerView) itemView.findViewById(R.id.rv_recently_transferred);
            // Lays the profiles out as a single horizontal row with a dp16 gap between items.
            rvRecentlyTransferred.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            rvRecentlyTransferred.addItemDecoration(new HorizontalSpaceDecoration(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.dp16)));
            adapter = new RecentlyTransferredProfilesRecyclerAdapter();
            rvRecentlyTransferred.setAdapter(adapter);
        }

        void bindTo() {
            // Binds the full profile list; the strip only exists while filteredProfiles is
            // non-empty, which happens only outside a search, when both names refer to the same
            // list.
            adapter.setProfiles(allProfiles);
        }

    }

    class TopContactsViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rvTopContacts;
        private TopContactsRecyclerViewAdapter adapter;

        TopContactsViewHolder(@NonNull View itemView) {
            super(itemView);
            rvTopContacts = (RecyclerView) itemView.findViewById(R.id.rvTopContacts);
            rvTopContacts.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            ((DefaultItemAnimator) rvTopContacts.getItemAnimator()).setSupportsChangeAnimations(false);
            rvTopContacts.addItemDecoration(new HorizontalSpaceDecoration(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.dp16)));
            adapter = new TopContactsRecyclerViewAdapter();
            rvTopContacts.setAdapter(adapter);
        }


        void bindTo() {
            adapter.setMessages(filteredMessages);
        }
    }

    class ContactListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvAlphabetContact;
        TextView tvContactName;
        TextView tvMobileNo;
        CircleImageView ivContact;
        ImageView ivGGTalk;
        View viewBottomMargin;

        ContactListViewHolder(View itemView) {
            super(itemView);
            tvAlphabetContact = (TextView) itemView.findViewById(R.id.tv_alphabet_contact);
            tvContactName = (TextView) itemView.findViewById(R.id.tv_contact_name);
            tvMobileNo = (TextView) itemView.findViewById(R.id.tv_mobile_no);
            ivContact = (CircleImageView) itemView.findViewById(R.id.iv_contact);
            ivGGTalk = (ImageView) itemView.findViewById(R.id.iv_ggtalk);
            viewBottomMargin = itemView.findViewById(R.id.view_bottom_margin);

            // The whole row is the click target, not just the name or image.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A negative result means the holder has no valid position yet (getAdapterPosition
            // returns -1 then), so the tap is ignored.
            int position = getAdapterPosition() - additionalItemCount;
            if (position < 0) {
                return;
            }
            // The contact is sent back under the "contact" extra as a Serializable, the keyboard
            // is hidden, and the picker activity then finishes with RESULT_OK.
            if (v.getContext() instanceof Activity) {
                Activity activity = ((Activity) v.getContext());
                Intent intent = new Intent();
                intent.putExtra("contact", (Serializable) filteredContacts.get(position));
                Utils.hideKeyboard(activity);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

        void bindTo() {
            // Example: with the strip and header above, adapter position 2 maps to
            // filteredContacts index 0.
            int position = getAdapterPosition() - additionalItemCount;
            String contactName;

            // Uses the same name fallback as filterList, so the shown label is also what a search
            // matched against.
            if (!TextUtils.isEmpty(filteredContacts.get(position).getName())) {
                contactName = filteredContacts.get(position).getName();
            } else {
                contactName = filteredContacts.get(position).getOriginalPhonebookNumber();
            }

            tvContactName.setText(contactName);

            // A marker letter is computed only when there is a label to take it from.
            if (!TextUtils.isEmpty(contactName)) {
                String contactAlphabet = String.valueOf(contactName.charAt(0)).toUpperCase();
                if (position > 0) {
                    String previousName = !TextUtils.isEmpty(filteredContacts.get(position - 1).getName()) ? filteredContacts.get(position - 1).getName() : filteredContacts.get(position - 1).getOriginalPhonebookNumber();
                    // A neighbour with no usable label counts as the "#" group.
                    String previousAlphabet = TextUtils.isEmpty(previousName) ? "#" : String.valueOf(previousName.charAt(0)).toUpperCase();

                    // Character.getNumericValue gives 10 to 35 for the letters a to z in either
                    // case, 0 to 9 for digits and -1 for most symbols, so anything outside 10..35
                    // is grouped under "#". Example: a label starting with "+" gives -1 and
                    // becomes "#".
                    int alphabetInInt = Character.getNumericValue(contactAlphabet.charAt(0));
                    int prevAlphabetInInt = Character.getNumericValue(previousAlphabet.charAt(0));

                    if (alphabetInInt < 10 || alphabetInInt > 35) {
                        //10 is the int value of 'A' and 35 is the int value of 'Z'
                        contactAlphabet = "#";
                    }
                    if (prevAlphabetInInt < 10 || prevAlphabetInInt > 35) {
                        //10 is the int value of 'A' and 35 is the int value of 'Z'
                        previousAlphabet = "#";
                    }

                    // A contact in the same group as the one above hides its letter with
                    // INVISIBLE, which keeps its space so names stay aligned; "Adam" after "alice"
                    // shows no letter.
                    if (TextUtils.equals(contactAlphabet, previousAlphabet)) {
                        tvAlphabetContact.setVisibility(View.INVISIBLE);
                    } else {
                        tvAlphabetContact.setText(contactAlphabet);
                        tvAlphabetContact.setVisibility(View.VISIBLE);
                    }

                } else {
                    // The first contact has no predecessor, so it always shows its group letter.
                    int alphabetInInt = Character.getNumericValue(contactAlphabet.charAt(0));
                    //10 is the int value of 'A' and 35 is the int value of 'Z'
                    if (alphabetInInt < 10 || alphabetInInt > 35) {
                        contactAlphabet = "#";
                    }
                    tvAlphabetContact.setText(contactAlphabet);
                    tvAlphabetContact.setVisibility(View.VISIBLE);
                }
            }

            // The app-user badge appears only in phonebook mode and only for contacts marked as
            // users.
            if (isPhonebookContact && filteredContacts.get(position).isUser()) {
                ivGGTalk.setVisibility(View.VISIBLE);
            } else {
                ivGGTalk.setVisibility(View.GONE);
            }

            // The secondary number line is shown only in phonebook mode, using the original
            // phonebook number.
            if (!isPhonebookContact) {
                tvMobileNo.setVisibility(View.GONE);
            } else {
                tvMobileNo.setText(filteredContacts.get(position).getOriginalPhonebookNumber());
                tvMobileNo.setVisibility(View.VISIBLE);
            }

            // Outside phonebook mode the thumbnail URL is tried first, then the local image URI,
            // then the placeholder; phonebook mode uses only the URI or the placeholder.
            if (!isPhonebookContact) {
                if (!TextUtils.isEmpty(filteredContacts.get(position).getProfileImageThumb())) {
                    Utils.setImageFromUrl(ivContact, filteredContacts.get(position).getProfileImageThumb(), R.drawable.placeholder_contact_with_background, true);
                } else if (!TextUtils.isEmpty(filteredContacts.get(position).getProfileImageUri())) {
                    Utils.setImageFromUri(ivContact, filteredContacts.get(position).getProfileImageUri(), R.drawable.placeholder_contact_with_background, true);
                } else {
                    ivContact.setImageResource(R.drawable.placeholder_contact_with_background);
                }
            } else {
                if (!TextUtils.isEmpty(filteredContacts.get(position).getProfileImageUri())) {
                    Utils.setImageFromUri(ivContact, filteredContacts.get(position).getProfileImageUri(), R.drawable.placeholder_contact_with_background, true);
                } else {
                    ivContact.setImageResource(R.drawable.placeholder_contact_with_background);
                }
            }

            // The bottom spacer appears only under the last contact, giving the list end some
            // padding.
            if (position == filteredContacts.size() - 1) {
                viewBottomMargin.setVisibility(View.VISIBLE);
            } else {
                viewBottomMargin.setVisibility(View.GONE);
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView header;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The root view of the header layout is itself the TextView, so no lookup is needed.
            header = (TextView) itemView;
        }

        void bindTo() {
            // While a search is active the label switches to the search-results text instead of
            // the label passed to the constructor.
            header.setText(isFiltering ? R.string.text_search_results : contactLabelId);
        }
    }
}
