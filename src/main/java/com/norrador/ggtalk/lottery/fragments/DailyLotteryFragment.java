/*
 * Shows the daily lottery screen: prize images, the previous lottery's id and note, a list of past
 * winners, and an enter button that posts Transaction_Lottery_Fragment to the activity-scoped view
 * model. Views are bound in onViewCreated. Then onActivityCreated fetches the activity-scoped view
 * model, sets the toolbar title, and starts observing the fragment-scoped DailyLotteryVM, whose
 * Lottery values setData pushes into the views. Those steps must keep this order, since setData
 * writes to fields that initUI fills.
 */
package com.norrador.ggtalk.lottery.fragments;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.itemdecor.VerticalSpaceDecoration;
import com.norrador.ggtalk.lottery.LotteryUtils;
import com.norrador.ggtalk.lottery.ViewState;
import com.norrador.ggtalk.lottery.adapters.PrevLotteryWinnerAdapter;
import com.norrador.ggtalk.lottery.models.lottery_info.Lottery;
import com.norrador.ggtalk.lottery.models.lottery_info.PreviousWinner;
import com.norrador.ggtalk.lottery.view_models.DailyLotteryVM;
import com.norrador.ggtalk.lottery.view_models.LotteryActivityVM;
import com.norrador.ggtalk.utility.Utils;

import java.util.ArrayList;

public class DailyLotteryFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "DailyLotteryFragment";
    private ImageView ivFirstPrize;
    private ImageView ivSecondPrize;
    private ImageView ivThirdPrize;
    private TextView tvPrevLotteryId;
    private TextView tvPrizesNote;
    private TextView tvEmptyText;
    private RecyclerView rvPreviousWinners;
    private LotteryActivityVM lotteryActivityVM;
    private PrevLotteryWinnerAdapter adapter;
    /**
     * Held from onAttach to onDetach; initUI uses it to build the list's layout manager.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_lottery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an activity the view model stays null, so the toolbar title is not set and the
        // enter button does nothing.
        if (getActivity() != null) {
            lotteryActivityVM = ViewModelProviders.of(getActivity()).get(LotteryActivityVM.class);
            // postValue hands the title to the activity's LiveData asynchronously, so observers
            // receive it later on the main thread rather than during this call.
            lotteryActivityVM.getToolBarTitleMutableLiveData().postValue(getString(R.string.daily_lottery));
        }
        observeData();
    }

    private void observeData() {
        // Scoped to this fragment. The fragment outlives its view on the back stack and this runs
        // again for each new view, so the observers added before are removed first.
        DailyLotteryVM dailyLotteryVM = ViewModelProviders.of(this).get(DailyLotteryVM.class);
        dailyLotteryVM.getLotteryLiveData().removeObservers(this);
        dailyLotteryVM.getLotteryLiveData().observe(this, new Observer<Lottery>() {
            @Override
            public void onChanged(@Nullable final Lottery lottery) {
                // A value that arrives after the fragment has lost its activity is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null Lottery leaves the views as they were.
                        if (lottery == null) return;
                        setData(lottery);
                    }
                });
            }
        });
    }

    private void setData(Lottery lotteryModel) {
        tvPrevLotteryId.setText(getString(R.string.format_lottery_id, lotteryModel.getPreviousLotteryId()));
        tvPrizesNote.setText(lotteryModel.getTitle());
        // The three ImageViews are filled in order from the image URLs. With two URLs, for
        // example, only the first and second prize images load, and the third keeps whatever it
        // showed before.
        ArrayList<String> images = (ArrayList<String>) lotteryModel.getImages();
        ArrayList<PreviousWinner> previousWinners = (ArrayList<PreviousWinner>) lotteryModel.getPreviousWinners();
        if (images != null) {
            if (images.size() > 0) {
                Utils.setImageFromUrl(ivFirstPrize, images.get(0), 0, false);
            }

            if (images.size() > 1) {
                Utils.setImageFromUrl(ivSecondPrize, images.get(1), 0, false);
            }

            if (images.size() > 2) {
                Utils.setImageFromUrl(ivThirdPrize, images.get(2), 0, false);
            }
        }


        // With no winners the list is hidden rather than emptied, so the adapter keeps any rows it
        // had and the empty-state text shows instead.
        if (previousWinners == null || previousWinners.isEmpty()) {
            tvEmptyText.setVisibility(View.VISIBLE);
            rvPreviousWinners.setVisibility(View.GONE);
        } else {
            adapter.updateAdapterData(previousWinners);
            rvPreviousWinners.setVisibility(View.VISIBLE);
            tvEmptyText.setVisibility(View.GONE);
        }
    }

    private void initUI(View view) {
        ivFirstPrize = view.findViewById(R.id.ivFirstPrize);
        ivSecondPrize = view.findViewById(R.id.ivSecondPrize);
        ivThirdPrize = view.findViewById(R.id.ivThirdPrize);

        tvPrevLotteryId = view.findViewById(R.id.tvPrevLotteryId);
        tvPrizesNote = view.findViewById(R.id.tvPrizesNote);

        tvEmptyText = view.findViewById(R.id.tvEmptyText);
        rvPreviousWinners = view.findViewById(R.id.rvPreviousWinners);
        rvPreviousWinners.setLayoutManager(new LinearLayoutManager(context));
        rvPreviousWinners.addItemDecoration(new VerticalSpaceDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dp24),
                getResources().getDimensionPixelOffset(R.dimen.dp24)));

        // initUI runs for every newly created view, so each view gets a fresh adapter and its own
        // spacing decoration.
        adapter = new PrevLotteryWinnerAdapter();
        rvPreviousWinners.setAdapter(adapter);

        TextView tvEnterLottery = view.findViewById(R.id.tvEnterLottery);
        // Eligibility is read once, when the view is built; it is not checked again when new
        // lottery data arrives.
        tvEnterLottery.setEnabled(LotteryUtils.canParticipate());
        tvEnterLottery.setOnClickListener(DailyLotteryFragment.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvEnterLottery) {
            // Clicks made before the activity view model exists are ignored.
            if (lotteryActivityVM == null) return;
            // Only this view state is posted; what happens next depends on observers of the
            // activity view model.
            lotteryActivityVM.getViewStateMutableLiveData().postValue(ViewState.Transaction_Lottery_Fragment);

        }
    }
}
