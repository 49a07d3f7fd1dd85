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

/**
 * Single-choice language list. selected_position tracks the row whose model is marked selected.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    private List<LanguageModel> languageModels;

    /**
     * Stays 0 until a selected row is bound.
     */
    private int selected_position;


    public interface LanguageSelectedListener {
        void onLanguageSelected(int position, String language, String country);
    }

    public LanguageAdapter(List<LanguageModel> countryList) {
        this.languageModels = countryList;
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

                    // Tapping the current selection does nothing, and the listener is not called.
                    if (selected_position == getAdapterPosition()) {
                        return;
                    }else {
                        int itemPosition = getAdapterPosition();
                        // The new row is marked before the old one is cleared, so at most one
                        // model stays selected.
                        languageModels.get(itemPosition).setSelected(true);
                        languageModels.get(selected_position).setSelected(false);
                        selected_position = itemPosition;

                        // A full refresh redraws both the old tick and the new tick.
                        notifyDataSetChanged();
                        ((LanguageSelectedListener) itemView.getContext()).onLanguageSelected(itemPosition, languageModels.get(itemPosition).getLocality(), languageModels.get(itemPosition).getCountry());
                    }
                }
            });
        }

        public void bindTo(LanguageModel country) {
            tvLanguageName.setText("" + country.getName());
            boolean isSelected = country.isSelected();
            cbSelectedLanguage.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            if (isSelected) {
                // The selection is only learned when its row is bound, so a click before that
                // compares against 0.
                selected_position = getAdapterPosition();
            }
            Log.e(getClass().getSimpleName().toString(), "_log : bindTo : language_model : " + country.toString());
        }
    }

}
