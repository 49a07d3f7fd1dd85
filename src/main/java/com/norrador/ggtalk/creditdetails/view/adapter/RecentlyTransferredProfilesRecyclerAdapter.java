/*
 * Shows the profiles that credit was recently transferred to, each as an avatar with a name, and
 * lets the user pick one. A tap puts the chosen Profile into the hosting activity's result under
 * "profile" with RESULT_OK, then finishes that activity. The activity that started it receives the
 * pick through the standard activity-result mechanism.
 */
package com.norrador.ggtalk.creditdetails.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.contact.model.Profile;
import com.norrador.ggtalk.customview.CircleImageView;
import com.norrador.ggtalk.utility.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class RecentlyTransferredProfilesRecyclerAdapter extends RecyclerView.Adapter<RecentlyTransferredProfilesRecyclerAdapter.RecentlyTransferredViewHolder> {

    /**
     * Starts empty so that getItemCount returns 0 before setProfiles. setProfiles stores the
     * caller's list itself, which must not be null.
     */
    private ArrayList<Profile> mProfiles = new ArrayList<>();

    @Override
    @NonNull
    public RecentlyTransferredViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.column_recently_transferred, parent, false);
        return new RecentlyTransferredViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecentlyTransferredViewHolder holder, int position) {
        holder.bindTo();
    }

    @Override
    public int getItemCount() {
        return mProfiles.size();
    }

    public void setProfiles(ArrayList<Profile> profiles){
        this.mProfiles = profiles;
        notifyDataSetChanged();
    }

    class RecentlyTransferredViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private CircleImageView civProfileImage;
        private TextView tvProfileName;

        RecentlyTransferredViewHolder(View itemView) {
            super(itemView);
            civProfileImage = itemView.findViewById(R.id.civ_profile_image);
            tvProfileName = itemView.findViewById(R.id.tv_profile_name);
            itemView.setOnClickListener(this);
        }

        void bindTo(){
            String profileName = mProfiles.get(getAdapterPosition()).getFullName();
            // Uses the phone number when the full name is null or empty.
            if(TextUtils.isEmpty(profileName)){
                profileName = mProfiles.get(getAdapterPosition()).getPhone();
            }

            tvProfileName.setText(profileName);

            Utils.setProfileImage(civProfileImage,mProfiles.get(getAdapterPosition()).getProfilePictureThumb(),R.drawable.ic_avatar_placeholder_icon,0);
        }

        @Override
        public void onClick(View v) {
            // The position is NO_POSITION while the row is removed or the data has just changed,
            // so such taps are ignored instead of indexing the list with -1.
            if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Only an Activity context can carry a result, so with any other context the tap does
            // nothing.
            if(v.getContext() instanceof Activity){
                Activity activity = ((Activity) v.getContext());
                Intent data = new Intent();
                // The cast needs Profile to be Serializable; if it is not, a ClassCastException is
                // thrown.
                data.putExtra("profile", (Serializable) mProfiles.get(getAdapterPosition()));
                Utils.hideKeyboard(activity);
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
            }

        }
    }
}
