/*
 * Shows a list of LanguageModel rows with a tick on the one marked selected, and lets the user
 * switch the selection with a tap. selected_position tracks the index of the selected model. The
 * constructor takes it from the first flagged model, bindTo resyncs it, and a click moves the flag
 * from the old model to the new one. After a change the host context is told through
 * LanguageSelectedListener, which it must implement.
 */
package com.norrador.ggtalk.more.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.more.entity.language.LanguageModel;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private List<LanguageModel> languageModels;

    /**
     * Taken from the models when the adapter is created; -1 while none is selected.
     */
    private int selected_position = -1;


    public interface LanguageSelectedListener {
        void onLanguageSelected(int position, String language, String country);
    }

    public LanguageAdapter(List<LanguageModel> countryList) {
        this.languageModels = countryList;
        // Stops at the first flagged model, so if several are flagged only the earliest counts
        // here.
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).isSelected()) {
                selected_position = i;
                break;
            }
        }
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.bindTo(languageModels.get(position));
    }

    @Override
    public int getItemCount() {
        return languageModels.size();
    }


    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLanguageNameEnglish, tvLanguageName;
        private ImageView cbSelectedLanguage;


        public LanguageViewHolder(View itemView) {
            super(itemView);
            tvLanguageName = (TextView) itemView.findViewById(R.id.tv_language_native);
            cbSelectedLanguage = (ImageView) itemView.findViewById(R.id.languageSelectionTick);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the row that is already selected does nothing and fires no callback.
                    if (selected_position == getAdapterPosition()) {
                        return;
                    }else {
                        int itemPosition = getAdapterPosition();
                        languageModels.get(itemPosition).setSelected(true);
                        if (selected_position >= 0) {
                            // The old model is cleared only when one was selected; at -1 there is
                            // nothing to unset.
                            languageModels.get(selected_position).setSelected(false);
                        }
                        selected_position = itemPosition;

                        // Rebinds all rows so the ticks follow the flags, then casts the row's
                        // context to LanguageSelectedListener; a context that does not implement
                        // it throws ClassCastException.
                        notifyDataSetChanged();
                        ((LanguageSelectedListener) itemView.getContext()).onLanguageSelected(itemPosition, languageModels.get(itemPosition).getLocality(), languageModels.get(itemPosition).getCountry());
                    }
                }
            });
        }

        public void bindTo(LanguageModel country) {
            tvLanguageName.setText("" + country.getName());
            boolean isSelected = country.isSelected();
            // INVISIBLE rather than GONE keeps the tick's space, so the row text does not shift
            // between states.
            cbSelectedLanguage.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            if (isSelected) {
                // Keeps the position in step with the bound selected row.
                selected_position = getAdapterPosition();
            }
            // Logs every bind at error level with the model's toString.
            Log.e(getClass().getSimpleName().toString(), "_log : bindTo : language_model : " + country.toString());
        }
    }

}
