/*
 * Feeds the country list to a RecyclerView, filters it by phone code or name, and returns the
 * tapped country to the calling activity. allCountryModels keeps the full list and countryModels
 * holds what is displayed. setFilter builds a new matching list and an empty query points the
 * display back at the full list. A tapped row puts its Country in the result Intent and finishes
 * the hosting Activity.
 */
package com.norrador.ggtalk.keypad.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.keypad.model.Country;
import com.norrador.ggtalk.utility.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CountryCodeSearchListAdapter extends RecyclerView.Adapter<CountryCodeSearchListAdapter.CountryCodeViewHolder> {

    private List<Country> countryModels;
    private List<Country> allCountryModels;

    public CountryCodeSearchListAdapter(List<Country> mCountryModels) {
        this.countryModels = mCountryModels;
        // Both fields start out as the same list object, so the unfiltered view shows the caller's
        // list directly.
        allCountryModels = mCountryModels;
    }

    @Override
    public CountryCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_country_search, parent, false);
        return new CountryCodeViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CountryCodeViewHolder holder, final int position) {

        holder.tvCountryName.setText(countryModels.get(position).getNicename());
        holder.tvCountryCode.setText(("+") + String.valueOf(countryModels.get(position).getPhonecode()));
        // Below Android N the flag is loaded as an image. From N onward the unicode flag text is
        // shown, matching the visibility chosen in the view holder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Utils.setImage(holder.ivCountryFlag, countryModels.get(position).getFlag_img(), R.drawable.ic_flag_placeholder);
        } else {
            holder.tvCountryFlag.setText(countryModels.get(position).getUnicode());
        }
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position was captured at bind time, so it is checked against the current list,
                // which a filter may have changed since.
                if (countryModels == null || countryModels.isEmpty() || countryModels.size() <= position)
                    return;
                Intent mIntent = new Intent();
                // The Country is cast to Serializable to travel as an Intent extra under the
                // SearchCountryActivity.COUNTRY_MODEL key.
                mIntent.putExtra(SearchCountryActivity.COUNTRY_MODEL, (Serializable) countryModels.get(position));
                Activity mActivity = ((Activity) (holder.view.getContext()));
                Utils.hideKeyboard(mActivity);
                mActivity.setResult(Activity.RESULT_OK, mIntent);
                mActivity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return countryModels.size();
    }

    public class CountryCodeViewHolder extends RecyclerView.ViewHolder {
        TextView tvCountryName, tvCountryCode, tvCountryFlag;
        ImageView ivCountryFlag;
        public View view;

        CountryCodeViewHolder(View itemView) {
            super(itemView);
            tvCountryName = itemView.findViewById(R.id.tvCountryName);
            tvCountryCode = itemView.findViewById(R.id.tvCountryCode);
            tvCountryFlag = itemView.findViewById(R.id.tv_country_flag);
            ivCountryFlag = itemView.findViewById(R.id.iv_country_flag);
            // Only one flag view is visible per row, chosen by the same SDK_INT N threshold used
            // in onBindViewHolder.
            tvCountryFlag.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
            ivCountryFlag.setVisibility(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? View.VISIBLE : View.GONE);
            view = itemView;
        }
    }


    private void flushFilter() {
        countryModels = new ArrayList<>();
        // The display is pointed back at the full list, so the new ArrayList on the line above is
        // discarded.
        countryModels = allCountryModels;
        notifyDataSetChanged();
    }

    public void setFilter(String filterText) {
        if (TextUtils.isEmpty(filterText)) {
            flushFilter();
            return;
        }
        // Matching ignores case and checks the phone code digits before the name, so each country
        // is added at most once. For example, "44" matches code 44 and also any code containing
        // 44, such as 244. "ind" matches names containing those letters.
        countryModels = new ArrayList<>();
        filterText = filterText.toLowerCase();
        for (Country mCountryModel : allCountryModels) {
            if (String.valueOf(mCountryModel.getPhonecode()).toLowerCase().contains(filterText)) {
                countryModels.add(mCountryModel);
            } else if (mCountryModel.getNicename().toLowerCase().contains(filterText)) {
                countryModels.add(mCountryModel);
            }
        }
        notifyDataSetChanged();
    }

}
