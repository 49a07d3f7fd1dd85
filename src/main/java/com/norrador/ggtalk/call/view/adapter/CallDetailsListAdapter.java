/*
 * Shows the individual call records held in a Realm result as a list, one row per call, with an
 * icon and label for the call type, the call time and, when positive, the duration. setData swaps
 * in a new result and redraws every row. Binding reads the record at the holder's current adapter
 * position from the shared list, so a row always shows whatever that list holds at bind time.
 */
package com.norrador.ggtalk.call.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.database.model.DBCall;
import com.norrador.ggtalk.utility.DateUtils;
import com.norrador.ggtalk.utility.Utils;

import io.realm.RealmResults;

public class CallDetailsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = CallHistoryListAdapter.class.getSimpleName();
    /**
     * Null until setData is first called, which yields an empty list.
     */
    private RealmResults<DBCall> mCallList;


    public CallDetailsListAdapter() {

    }

    /**
     * Redraws every row through notifyDataSetChanged without computing which rows changed; passing
     * null empties the list.
     */
    public void setData(RealmResults<DBCall> callList) {
        mCallList = callList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCallList == null ? 0 : mCallList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_details, parent, false);
        return new CallDetailsListAdapter.DetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CallDetailsListAdapter.DetailsViewHolder) {
            ((CallDetailsListAdapter.DetailsViewHolder) holder).bindTo();
        }
    }

    class DetailsViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivCallType;
        private TextView tvCallType;
        private TextView tvCallInfo;
        private TextView tvCallDuration;

        DetailsViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View itemView) {
            ivCallType = itemView.findViewById(R.id.ivCallType);
            tvCallType = itemView.findViewById(R.id.tvCallType);
            tvCallInfo = itemView.findViewById(R.id.tvCallInfo);
            tvCallDuration = itemView.findViewById(R.id.tvCallDuration);
        }

        void bindTo() {
            // Uses getAdapterPosition instead of the bound position, and a null record leaves the
            // row with the content from its previous bind.
            DBCall data = mCallList.get(getAdapterPosition());
            if (data == null) {
                return;
            }
            // A duration of 0 hides the view, and the check below then skips setText, so stale
            // text stays hidden rather than shown.
            tvCallDuration.setVisibility(data.getCallDuration() > 0 ? View.VISIBLE : View.GONE);
            if (tvCallDuration.getVisibility() == View.VISIBLE) {
                tvCallDuration.setText(Utils.secToDuration(data.getCallDuration()));
            }
            // These defaults (paid audio label, grey call icon) stay for every call type other
            // than the two free ones matched below.
            int resId = R.string.item_paid_audio_call;
            int imageId = R.drawable.ic_ggcall_icon_grey;
            switch (data.getCallType()) {
                case DBCall.CallType.FREE_AUDIO_CALL:
                    resId = R.string.item_free_audio_call;
                    imageId = R.drawable.ic_call_icon_gray;
                    break;
                case DBCall.CallType.FREE_VIDEO_CALL:
                    resId = R.string.item_free_video_call;
                    imageId = R.drawable.ic_videocam_gray;
                    break;
            }
            ivCallType.setImageResource(imageId);
            tvCallType.setText(resId);
            tvCallInfo.setText(DateUtils.getTimeBarFormatString(tvCallInfo.getContext(), data.getCallTime()));
        }
    }
}
