/*
 * Shows the contacts picked for forwarding as chips, followed by one trailing search field, in a
 * single RecyclerView. Positions 0 to n-1 map to the shared selection list and position n is
 * always the search row, so the count is the list size plus one. Each edit of the field sends the
 * query to the listener. Pressing delete with the cursor at the start first highlights the last
 * chip, and a second press asks the listener to remove it, since the adapter never changes the
 * list itself. openSoftInputKeyboard sets a one-shot flag that the search row uses up when it is
 * next bound.
 */
package com.norrador.ggtalk.chat.view.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.listener.ForwardMessageContactListener;
import com.norrador.ggtalk.chat.model.ForwardMessageContactModel;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;

public class SelectedContactsAndSearchRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list, kept by reference, so changes made elsewhere show up on the next bind.
     */
    private ArrayList<ForwardMessageContactModel> selectedForwardContacts;
    private ForwardMessageContactListener listener;

    /**
     * Counts delete presses with the cursor at the start of the search field: 1 means the last
     * chip is highlighted, and it is reset to 0 after the removal request.
     */
    private int deleteCount = 0;
    /**
     * True while the last chip is drawn filled and waiting for a second delete.
     */
    private boolean isColorLast = false;
    /**
     * One-shot request to open the keyboard, cleared by the search row's bind.
     */
    private boolean showKeyboard = false;

    public SelectedContactsAndSearchRecyclerAdapter(ArrayList<ForwardMessageContactModel> selectedForwardContacts, ForwardMessageContactListener listener) {
        this.selectedForwardContacts = selectedForwardContacts;
        this.listener = listener;
    }

    public void openSoftInputKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
        // The search row is always the last position, so rebinding it runs its bind, which reads
        // the flag.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemViewType(final int position) {
        // Layout ids double as view types, so onCreateViewHolder can inflate straight from
        // viewType.
        if (position == getItemCount() - 1) {
            return R.layout.column_search_contact;
        }
        return R.layout.column_selected_contact;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = (LayoutInflater.from(parent.getContext())).inflate(viewType, parent, false);
        if (viewType == R.layout.column_search_contact) {
            return new SearchContactsViewHolder(view);
        } else {
            return new SelectedContactsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SelectedContactsViewHolder) {
            ((SelectedContactsViewHolder) holder).bind();
        } else if (holder instanceof SearchContactsViewHolder) {
            ((SearchContactsViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the search field: with no selections the count is 1 and only the
        // search row is shown.
        return selectedForwardContacts.size() + 1;
    }

    class SelectedContactsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSelectedContact;

        SelectedContactsViewHolder(@NonNull final View itemView) {
            super(itemView);
            this.tvSelectedContact = itemView.findViewById(R.id.tvSelectedContact);
        }

        void bind() {
            // With three chips getItemCount() is 4, so index 2, the last chip, gets the filled
            // style while isColorLast is set. The else branch restores the stroke style on
            // recycled holders.
            if (isColorLast && getAdapterPosition() == getItemCount() - 2) {
                tvSelectedContact.setBackgroundResource(R.drawable.bg_selected_contact_fill);
                tvSelectedContact.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.white_87_opacity));
            } else {
                tvSelectedContact.setBackgroundResource(R.drawable.bg_selected_contact_stroke);
                tvSelectedContact.setTextColor(ContextCompat.getColor(App.getInstance(), R.color.black_54_opacity));
            }
            // The adapter position indexes the selection list directly, because chips take every
            // position before the search row.
            final Contact contact = selectedForwardContacts.get(getAdapterPosition()).getContact();
            final String name = !TextUtils.isEmpty(contact.getName()) ? contact.getName() : contact.getProfileFullPhone();
            tvSelectedContact.setText(name);
        }

    }

    class SearchContactsViewHolder extends RecyclerView.ViewHolder {

        private EditText etSearchContact;

        SearchContactsViewHolder(@NonNull final View itemView) {
            super(itemView);
            this.etSearchContact = itemView.findViewById(R.id.etSearchContact);
            this.etSearchContact.requestFocus();

            bindTextChangeListener();
            bindKeyListener();
            // Runs after the watcher is attached, so the listener is told of an empty query once
            // the row is created.
            etSearchContact.setText("");
        }

        private void bindTextChangeListener() {
            etSearchContact.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence sequence, final int start, final int count, final int after) {
                    //stub
                }

                @Override
                public void onTextChanged(final CharSequence sequence, final int start, final int before, final int count) {
                    //stub
                }

                @Override
                public void afterTextChanged(final Editable editable) {
                    if (listener != null) {
                        listener.onQueryTextChange(editable.toString());
                    }
                }

            });

        }

        private void bindKeyListener() {
            // First delete on an empty field highlights the last contact, the second one removes it
            etSearchContact.setOnKeyListener((view, keyCode, event) -> {

                // Only key-down events count, so a press and its key-up are not handled twice. At
                // least one chip must exist and the cursor must sit at index 0.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        event.getKeyCode() == KeyEvent.KEYCODE_DEL &&
                        getItemCount() > 1 &&
                        etSearchContact.getSelectionStart() == 0) {
                    deleteCount++;
                    if (deleteCount == 1) {
                        isColorLast = true;
                        // Repaints only the last chip, which takes the filled style in its bind.
                        notifyItemChanged(getItemCount() - 2);
                    } else {
                        isColorLast = false;
                        deleteCount = 0;
                        if (listener != null) {
                            // With n chips the last one is at index n-1, which equals
                            // getItemCount()-2.
                            listener.onContactRemoved(selectedForwardContacts.get(getItemCount() - 2));
                        }
                    }
                    // Consuming the key keeps the EditText from handling this delete itself.
                    return true;
                }

                // Other keys, and deletes with text before the cursor, reach the EditText as
                // normal.
                return false;
            });
        }

        void bind() {
            etSearchContact.setFocusable(true);
            if (showKeyboard) {
                Utils.showKeyboard(etSearchContact);
            }
            // Cleared whether or not it was set, so a later rebind of this row does not reopen the
            // keyboard.
            showKeyboard = false;
        }
    }
}
