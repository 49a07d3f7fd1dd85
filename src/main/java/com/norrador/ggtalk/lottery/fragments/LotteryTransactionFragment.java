/*
 * Drives the lottery ticket screen, switching between a buy view, an owned-tickets view and an
 * ended view as the LotteryState values posted by LotteryTransactionVM arrive. Every state change
 * goes through setViewAccordingState. Base states are stored in the view model first, and the view
 * builders then read them back. Transient and result states show a loader or a dialog, and
 * dialog-close states route back to a base state or retry the failed action. A reward-video ad
 * state shared with the host activity gates the "boost" button. An EventBus lottery-stopped event
 * forces one of the two ended states.
 */
package com.norrador.ggtalk.lottery.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.ShareCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseDialogManager;
import com.norrador.ggtalk.base.view_model.RewardVideoAdStateVM;
import com.norrador.ggtalk.lottery.LotteryState;
import com.norrador.ggtalk.lottery.activity.TopParticipantsActivity;
import com.norrador.ggtalk.lottery.bus_models.LotteryStoppedBus;
import com.norrador.ggtalk.lottery.utils.LotteryDialogUtil;
import com.norrador.ggtalk.lottery.view_models.LotteryActivityVM;
import com.norrador.ggtalk.lottery.view_models.LotteryTransactionVM;
import com.norrador.ggtalk.store.PrefManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LotteryTransactionFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "LotteryTransactionFragm";

    private TextView tvPrizeNote;
    private View viewLotteryTransactionSection;
    private ProgressBar pbLoading;
    private TextView tvTimeLeft;
    private Group groupBottomSection;
    private TextView tvBottomAction;
    private TextView tvCreditCount;
    private TextView tvTicketCounterForBuyMoreState;
    private TextView tvTicketCountForAlreadyHaveState;
    private TextView tvBuyMoreOrCheck;
    private Group groupAlreadyHaveState;
    private Group groupBuyState;
    /**
     * The process-wide default bus: the same instance the lottery-stopped event is posted on.
     */
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Created once on first use and then reused for every dialog, so each call overwrites the same
     * two keys.
     */
    private Bundle bundle;
    private LotteryActivityVM lotteryActivityVM;
    /**
     * Scoped to this fragment, while the other two view models are scoped to the activity and are
     * shared with the host and its other fragments.
     */
    private LotteryTransactionVM viewModel;
    private RewardVideoAdStateVM rewardVideoAdStateVM;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lottery_transaction, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity-scoped view models need a non-null activity, so nothing is set up without
        // one.
        if (getActivity() == null) return;
        viewModel = ViewModelProviders.of(this).get(LotteryTransactionVM.class);
        lotteryActivityVM = ViewModelProviders.of(getActivity()).get(LotteryActivityVM.class);
        rewardVideoAdStateVM=ViewModelProviders.of(getActivity()).get(RewardVideoAdStateVM.class);
        // Registration must come after the view models are assigned, because onLotteryStopped
        // reads the view model as soon as an event is delivered.
        registerEventBus();
        // Views must be bound before setData and observeData, since LiveData observers can fire
        // immediately with the current value and write to these views.
        initUI(view);
        setData();
        observeData();
    }

    private void registerEventBus() {
        // Greenrobot EventBus throws when the same subscriber is registered twice, and
        // onViewCreated runs again each time the view is recreated.
        if (eventBus.isRegistered(this)) return;
        eventBus.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here, matched with registering in onViewCreated, stops lottery-stopped
        // events from reaching a fragment whose views are gone.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    private void initUI(@NonNull View view) {
        tvPrizeNote = view.findViewById(R.id.tvPrizeNote);
        viewLotteryTransactionSection = view.findViewById(R.id.view_transaction_section);
        pbLoading = view.findViewById(R.id.pbLoading);
        tvTimeLeft = view.findViewById(R.id.tvTimeLeft);
        groupBottomSection = view.findViewById(R.id.groupBottomSection);
        tvBottomAction = view.findViewById(R.id.tvBottomAction);
        tvBottomAction.setOnClickListener(this);
        view.findViewById(R.id.iv_plus).setOnClickListener(this);
        view.findViewById(R.id.iv_minus).setOnClickListener(this);
        tvTicketCounterForBuyMoreState = view.findViewById(R.id.tv_ticket_count_for_buy_state);
        tvCreditCount = view.findViewById(R.id.tv_credit_count_for_buy_state);
        groupAlreadyHaveState = view.findViewById(R.id.group_already_have_state);
        tvBuyMoreOrCheck = view.findViewById(R.id.tv_buy_more_or_check_tickets);
        tvTicketCountForAlreadyHaveState = view.findViewById(R.id.tv_ticket_count_for_already_have_state);
        groupBuyState = view.findViewById(R.id.group_buy_state);
        view.findViewById(R.id.iv_right_section_clicker).setOnClickListener(this);
    }

    private void setData() {
        tvPrizeNote.setText(viewModel.getLotteryTitle());
    }

    private void observeData() {
        // The ticket and credit texts belong only to the buy view, so updates are dropped in every
        // other base state and while no base state has been set.
        viewModel.getTicketCountLiveData().observe(getViewLifecycleOwner(), s -> {
            if (viewModel.getBaseLotteryState() == null) return;
            if (viewModel.getBaseLotteryState() == LotteryState.Running_But_No_Tickets) {
                tvTicketCounterForBuyMoreState.setText(s);
            }
        });
        viewModel.getCreditLiveData().observe(getViewLifecycleOwner(), s -> {
            if (viewModel.getBaseLotteryState() == null) return;
            if (viewModel.getBaseLotteryState() == LotteryState.Running_But_No_Tickets) {
                tvCreditCount.setText(s);
            }
        });
        // Every LotteryState, whether base, transient, result or dialog close, funnels through
        // this one observer.
        viewModel.getStateMutableLiveData().observe(getViewLifecycleOwner(), state -> {
            if (state == null) return;
            setViewAccordingState(state);
        });

        viewModel.getLotteryTimeLeftLiveData().observe(getViewLifecycleOwner(), s -> tvTimeLeft.setText(s));
        rewardVideoAdStateVM.getAdStateMutableLiveData().observe(getViewLifecycleOwner(),adState->{
            // A CREATED ad state only matters while the user holds tickets, because that is the
            // only view that shows the boost button. When the lottery state later becomes
            // Running_And_Have_Tickets, setViewAccordingState replays CREATED itself.
            if(adState==RewardVideoAdStateVM.AdState.CREATED && viewModel.getStateMutableLiveData().getValue()!=LotteryState.Running_And_Have_Tickets){
                return;
            }
            setViewAccordingAdState(adState);
        });

    }




    private Bundle getLotteryDialogUIBundle(String title,String message) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Keys read by the lottery dialog; both are always written, so no stale title or message
        // from an earlier dialog survives.
        bundle.putString("key_lottery_dialog_title", title);
        bundle.putString("key_lottery_dialog_message", message);
        return bundle;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBottomAction:
                onBottomActionClick();
                break;
            case R.id.iv_plus:
                viewModel.incrementTicketCount();
                break;
            case R.id.iv_minus:
                viewModel.decrementTicketCount();
                break;
            // What this area does depends on the base state; see
            // performClickEventAccordingBaseStateState.
            case R.id.iv_right_section_clicker:
                performClickEventAccordingBaseStateState();
            default:
                break;
        }
    }

    private void performClickEventAccordingBaseStateState() {
        if (viewModel.getBaseLotteryState() == null) return;
        switch (viewModel.getBaseLotteryState()) {
            // With tickets already held, this switches to the buy view so the user can buy more,
            // by posting the state instead of changing views directly.
            case Running_And_Have_Tickets:
                viewModel.getStateMutableLiveData().postValue(LotteryState.Running_But_No_Tickets);
                break;
            case Running_But_No_Tickets:
                viewModel.buyTicket();
                break;
            // After the lottery ends with tickets, this area becomes "check who won" and starts
            // the claim.
            case Ended_And_Had_Tickets:
                viewModel.claimLotteryReward();
                break;
            default:
                break;
        }
    }

    /**
     * Base states are saved with setBaseLotteryState before their view is built, because
     * setTransactionView, setBuyMoreOrCheckWinView and updateBottomActionStatus all branch on the
     * base state. Other states leave the base state unchanged, so after a dialog closes the screen
     * can return to it.
     */
    private void setViewAccordingState(LotteryState state) {
        if (getActivity() == null) return;
        // The method is also reached from the EventBus subscriber and from dialog-close handling,
        // so view work is forced onto the UI thread.
        getActivity().runOnUiThread(()->{
            switch (state) {
                case Running_But_No_Tickets:
                    viewModel.setBaseLotteryState(LotteryState.Running_But_No_Tickets);
                    setTransactionView();
                    break;
                case Running_And_Have_Tickets:
                    // An ad that was created while another view was showing had its CREATED update
                    // skipped by the ad observer, so it is applied here on entering this state.
                    if (rewardVideoAdStateVM.getAdStateMutableLiveData().getValue() != null && rewardVideoAdStateVM.getAdStateMutableLiveData().getValue() == RewardVideoAdStateVM.AdState.CREATED) {
                        setViewAccordingAdState(RewardVideoAdStateVM.AdState.CREATED);
                    }
                    viewModel.setBaseLotteryState(LotteryState.Running_And_Have_Tickets);
                    setBuyMoreOrCheckWinView();
                    break;
                case Ended_And_Had_Tickets:
                    viewModel.setBaseLotteryState(LotteryState.Ended_And_Had_Tickets);
                    setBuyMoreOrCheckWinView();
                    break;
                // Start states hide the transaction section behind the loader until a result state
                // arrives.
                case Purchase_Start:
                case Boost_Start:
                case Reward_Claim_Start:
                    setLoaderVisibility(View.VISIBLE);
                    break;

                case Not_Enough_Credit:
                case Purchase_Success:
                case Purchase_Failed:
                case Boost_Success:
                case Boost_Failed:
                case Reward_Claim_Success_With_Prize:
                case Reward_Claim_Success_Without_Prize:
                case Lottery_Not_Drawn:
                case Reward_Claim_Failed:
                case Reward_Prize_Consume:
                    // Each result state clears the loader before its dialog appears, so the
                    // section is visible again once the dialog closes.
                    setLoaderVisibility(View.GONE);
                    showDialogAccordingState(state);
                    break;

                case Lottery_Dialog_Close_On_Done:
                case Lottery_Dialog_Close_Without_Claim:
                case Lottery_Dialog_Close_With_Claim:
                case Lottery_Dialog_Close_On_Buy_More:
                case Lottery_Dialog_Close_On_Retry:
                case Lottery_Dialog_Close_On_Share:
                case Lottery_Dialog_Close_On_Consumed:
                case Lottery_Dialog_Close_On_Canceled:
                    manageDialogCloseState(state);
                    break;
                // This is the terminal state: the lottery dialog is dismissed and the activity
                // resets its lottery data.
                case Ended_And_No_Tickets:
                    viewModel.setBaseLotteryState(LotteryState.Ended_And_No_Tickets);
                    onLotteryEndWithNoTicket();
                    break;

            }
        });

    }

    private void setViewAccordingAdState(RewardVideoAdStateVM.AdState state) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(()->{
            switch (state) {
                // UPDATE_UI follows a reward-video ad. The boost runs only if the user earned the
                // reward, and the state is then moved to UI_UPDATED so that a replayed LiveData
                // value cannot boost again.
                case UPDATE_UI:
                    if(rewardVideoAdStateVM.isRewarded()){
                        viewModel.boostLotteryWinningChance();
                    }
                    updateBottomActionStatus();
                    rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.UI_UPDATED);
                    break;
                case CREATED:
                    // CREATED moves the ad to INITIALIZE and then falls through to refresh the
                    // button like every other ad state.
                    rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.INITIALIZE);
                default:updateBottomActionStatus();
            }
        });

    }

    private void showDialogAccordingState(LotteryState state) {
        // The dialog's state is recorded so that manageDialogCloseState can tell which dialog
        // produced a close event. For example, Retry resends whichever action failed.
        viewModel.setDialogState(state);

        switch (state) {
            case Not_Enough_Credit:
                onNotEnoughCredit();
                break;
            case Purchase_Success:
                onPurchaseSuccess();
                break;
            case Purchase_Failed:
                onPurchaseFailed();
                break;
            case Boost_Success:
                onBoostSuccess();
                break;
            case Boost_Failed:
                onBoostFailed();
                break;
            case Reward_Claim_Success_With_Prize:
                onClaimPrizeWithReward();
                break;
            case Reward_Claim_Success_Without_Prize:
                onClaimPrizeWithoutReward();
                break;
            case Lottery_Not_Drawn:
                onLotteryNotDrawn();
                break;
            case Reward_Claim_Failed:
                onClaimFailed();
                break;
            case Reward_Prize_Consume:
                onRewardConsume();
                break;
        }
    }



    private void onNotEnoughCredit() {
        if (getActivity() == null) return;
        String title = getString(R.string.credits_not_available);
        // The current credit count is formatted into the message so the user sees how many credits
        // they have.
        String message = getString(R.string.lottery_not_enough_credit,viewModel.getCurrentCreditCount());

        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,message));
    }

    private void onPurchaseSuccess() {
        if (getActivity() == null) return;
        String title = getString(R.string.congratulations);
        // Uses the ticket and credit values currently held in the LiveData for the purchase just
        // made.
        String message = getString(R.string.lottery_purchase_success_string,viewModel.getTicketCountLiveData().getValue(),viewModel.getCreditLiveData().getValue());
        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,message));
    }

    private void onPurchaseFailed() {
        if (getActivity() == null) return;
        String title = getString(R.string.error_all_caps);
        String message = getString(R.string.error_something_wrong);
        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,message));
    }

    private void onBoostSuccess() {
        if (getActivity() == null) return;
        String title = getString(R.string.congratulations);
        String message = getString(R.string.you_have_successfully_increased_your_chance_to_win);
        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,message));
    }

    private void onBoostFailed() {
        if (getActivity() == null) return;
        String title = getString(R.string.error_all_caps);
        String message = getString(R.string.error_something_wrong);
        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,message));

    }

    private void onClaimPrizeWithReward() {
        if (getActivity() == null) return;
          String title = getString(R.string.you_won);
        // The win text comes from the view model and is not a string resource.
        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,viewModel.getWinMessage()));
    }

    private void onClaimPrizeWithoutReward() {
        if (getActivity() == null) return;
        String title = getString(R.string.sorry);
        String message = getString(R.string.msg_no_reward_found);
        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,message));
    }

    private void onLotteryNotDrawn() {
        if (getActivity() == null) return;
        String title = getString(R.string.sorry);
        String message = getString(R.string.lottery_not_drawn);
        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,message));
    }

    private void onClaimFailed() {
        if (getActivity() == null) return;
        String title = getString(R.string.error_all_caps);
        String message = getString(R.string.reward_claim_failed);

        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,message));

    }

    private void onRewardConsume() {
        if (getActivity() == null) return;
        String title = getString(R.string.congratulations);
        // Shown after a Close_With_Claim close, which posts Reward_Prize_Consume; it reuses the
        // same win text.
        LotteryDialogUtil.showLotteryDialog(getActivity().getSupportFragmentManager(),getLotteryDialogUIBundle(title,viewModel.getWinMessage()));

    }

    private void manageDialogCloseState(LotteryState state) {
        switch (state) {
            case Lottery_Dialog_Close_On_Done:
                // After a successful purchase the user now holds tickets, so the screen moves to
                // the owned-tickets view and not to the saved base state. Example: base
                // Running_But_No_Tickets, then Purchase_Success, then Done, gives
                // Running_And_Have_Tickets. After other dialogs, such as Purchase_Failed followed
                // by Done, it returns to Running_But_No_Tickets.
                if (viewModel.getDialogState() == LotteryState.Purchase_Success) {
                    setViewAccordingState(LotteryState.Running_And_Have_Tickets);
                    break;
                }
                // The saved base state is replayed so the view it belongs to is rebuilt.
                setViewAccordingState(viewModel.getBaseLotteryState());
                break;
            case Lottery_Dialog_Close_Without_Claim:
                setViewAccordingState(LotteryState.Ended_And_No_Tickets);
                break;
            case Lottery_Dialog_Close_With_Claim:
                // Posted, not applied directly, so the consume dialog opens through the observer
                // after the current dialog has closed.
                viewModel.getStateMutableLiveData().postValue(LotteryState.Reward_Prize_Consume);
                break;
            case Lottery_Dialog_Close_On_Retry:
                // The dialog state picks which failed operation is retried; a Retry after any
                // other dialog does nothing.
                if (viewModel.getDialogState() == LotteryState.Purchase_Failed) {
                    viewModel.buyTicket();
                } else if (viewModel.getDialogState() == LotteryState.Boost_Failed) {
                    viewModel.boostLotteryWinningChance();
                } else if (viewModel.getDialogState() == LotteryState.Reward_Claim_Failed) {
                    viewModel.claimLotteryReward();
                }
                break;
            case Lottery_Dialog_Close_On_Share:
                // Ending the lottery is posted first; the share chooser is then launched from the
                // activity.
                viewModel.getStateMutableLiveData().postValue(LotteryState.Ended_And_No_Tickets);
                shareContent();
                break;
            case Lottery_Dialog_Close_On_Consumed:
                viewModel.getStateMutableLiveData().postValue(LotteryState.Ended_And_No_Tickets);
                break;
        }
    }


    private void shareContent() {
        if (getActivity() == null) return;
        Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity())
                .setType("text/plain")
                .setText(viewModel.getShareMessage())
                .getIntent();
        // If no installed app handles text/plain, the chooser is not started; this avoids
        // ActivityNotFoundException.
        if (shareIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            getActivity().startActivity(Intent.createChooser(shareIntent, "Share via"));
        }
    }

    private void setLoaderVisibility(int visibility) {
        pbLoading.setVisibility(visibility);
        // The loader and the transaction section are mutually exclusive: showing one hides the
        // other.
        viewLotteryTransactionSection.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void onBottomActionClick() {
        if (viewModel.getBaseLotteryState() == LotteryState.Running_But_No_Tickets) {
            startActivity(new Intent(getActivity(), TopParticipantsActivity.class));
        } else if (viewModel.getBaseLotteryState() == LotteryState.Running_And_Have_Tickets && rewardVideoAdStateVM.getAdStateMutableLiveData().getValue() == RewardVideoAdStateVM.AdState.LOADED) {
            rewardVideoAdStateVM.updateAdState(RewardVideoAdStateVM.AdState.SHOW);
        }
    }

    private void setTransactionView() {
        groupAlreadyHaveState.setVisibility(View.GONE);
        groupBuyState.setVisibility(View.VISIBLE);
        // Entering the buy view starts the ticket selection over from the view model's reset
        // value.
        viewModel.resetTicketCount();
        setToolbarTitle(getString(R.string.buy_tickets));
        updateBottomActionStatus();
    }

    private void setBuyMoreOrCheckWinView() {
        groupBuyState.setVisibility(View.GONE);
        groupAlreadyHaveState.setVisibility(View.VISIBLE);
        setToolbarTitle(getString(R.string.daily_lottery));
        // Both branches show the same ticket count and differ only in the action text, which is
        // buy more while running and check who won once ended.
        if (viewModel.getBaseLotteryState() == LotteryState.Running_And_Have_Tickets) {
            tvTicketCountForAlreadyHaveState.setText(String.valueOf(viewModel.getTicketCount()));
            tvBuyMoreOrCheck.setText(R.string.buy_more_tickets);
        }else if(viewModel.getBaseLotteryState()==LotteryState.Ended_And_Had_Tickets){
            tvTicketCountForAlreadyHaveState.setText(String.valueOf(viewModel.getTicketCount()));
            tvBuyMoreOrCheck.setText(R.string.check_who_won);
        }
        updateBottomActionStatus();
    }

    private void setToolbarTitle(String title) {
        if (lotteryActivityVM != null) {
            // postValue is used so the activity's toolbar updates on the main thread whichever
            // thread this runs on.
            lotteryActivityVM.getToolBarTitleMutableLiveData().postValue(title);
        }
    }

    private void updateBottomActionStatus() {
        // Guards against calls that arrive before initUI has bound the views or after the fragment
        // has left its activity.
        if (getActivity() == null || tvBottomAction == null) return;
        if (viewModel.getBaseLotteryState() == LotteryState.Running_But_No_Tickets) {
            groupBottomSection.setVisibility(View.VISIBLE);
            tvBottomAction.setVisibility(View.VISIBLE);
            tvBottomAction.setEnabled(true);
            tvBottomAction.setText(R.string.top_participants);
        } else if (viewModel.getBaseLotteryState() == LotteryState.Running_And_Have_Tickets) {
            groupBottomSection.setVisibility(View.VISIBLE);
            tvBottomAction.setVisibility(View.VISIBLE);
            // The boost button stays visible but is enabled only while the reward ad is LOADED,
            // matching the check in onBottomActionClick.
            tvBottomAction.setEnabled(rewardVideoAdStateVM.getAdStateMutableLiveData().getValue()== RewardVideoAdStateVM.AdState.LOADED);
            tvBottomAction.setText(R.string.boost_my_luck);
        }else if(viewModel.getBaseLotteryState()==LotteryState.Ended_And_Had_Tickets){
            // Other base states, such as Ended_And_No_Tickets, leave the bottom section as it was.
            groupBottomSection.setVisibility(View.GONE);
        }
    }

    private void onLotteryEndWithNoTicket() {
        // dismissAllowingStateLoss lets the dialog close even when the activity has already saved
        // its state.
        if (BaseDialogManager.getInstance().getFragment("LotteryDialogFragment") != null) {
            BaseDialogManager.getInstance().getFragment("LotteryDialogFragment").dismissAllowingStateLoss();
        }
        if (lotteryActivityVM == null) return;
        lotteryActivityVM.resetLotteryData();
    }


    @Subscribe
    public void onLotteryStopped(LotteryStoppedBus lotteryStoppedBus) {
        if (getActivity() == null) return;
        // EventBus delivers on the posting thread by default, so the state switch is moved to the
        // UI thread.
        getActivity().runOnUiThread(()->{
            // The ticket count is read before it is reset, and that reading picks between the two
            // ended states.
            if(viewModel.getTicketCount()>0){
                viewModel.resetTicketCount();
                setViewAccordingState(LotteryState.Ended_And_Had_Tickets);
            }else {
                setViewAccordingState(LotteryState.Ended_And_No_Tickets);
            }

        });
    }

    private boolean isBackPressPossible() {
        // Back is intercepted only when three things hold: no lottery dialog is open, the buy view
        // is showing, and the stored ticket count is above zero, meaning the user already owns
        // tickets to return to.
        return BaseDialogManager.getInstance().getFragment("LotteryDialogFragment") == null
                && viewModel.getBaseLotteryState() == LotteryState.Running_But_No_Tickets
                && PrefManager.getSharePref().getAInt("lottery_ticket_count", 0) > 0;
    }

    // Returns true when the host may handle the back press itself.
    public boolean onBackPressed() {
        // A null loader means the view was never built, and a visible loader means an operation is
        // in flight; in both cases the host must not act on the back press.
        if (pbLoading == null || pbLoading.getVisibility() == View.VISIBLE) {
            return false;
        }
        if (isBackPressPossible()) {
            // Instead of leaving, back discards the pending selection and returns to the
            // owned-tickets view.
            viewModel.resetTicketCount();
            setViewAccordingState(LotteryState.Running_And_Have_Tickets);
            return false;

        }
        return true;
    }
}
