/*
 * Lists call history in a RecyclerView driven by the state LiveData of CallHistoryViewModel.
 * onViewCreated looks up the views first, then onActivityCreated creates the adapter and
 * subscribes, so every later step can rely on those fields. On each state change the progress bar
 * is hidden, either the empty placeholder or the list is shown, and the adapter either gets the
 * full list (LOADED) or is told to redraw. Confirmed deletions go to NewCallHistoryHandler, and
 * this fragment changes the adapter only through new states or onContactSynced. Row actions from
 * the adapter come back through the CallHistoryClickEventListener methods.
 */
package com.norrador.ggtalk.call.view.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.call.view.activity.CallHistoryDetailsActivity;
import com.norrador.ggtalk.call.view.adapter.CallHistoryListAdapter;
import com.norrador.ggtalk.call.view_model.CallHistoryViewModel;
import com.norrador.ggtalk.contact.model.Contact;
import com.norrador.ggtalk.database.handler.NewCallHistoryHandler;
import com.norrador.ggtalk.landing.activity.LandingActivity;
import com.norrador.ggtalk.utility.CallUtils;

public class CallHistoryFragment extends Fragment implements CallHistoryListAdapter.CallHistoryClickEventListener {
    public static final String TAG = "call_history_fragment";
    private RecyclerView recyclerViewCallHistory;
    private CallHistoryListAdapter mCallHistoryListAdapter;
    private CallHistoryViewModel callHistoryVM;
    private ProgressBar pbLoadCallHistory;
    private LinearLayout layoutNoItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        // The layout's ids (rv_call_and_message_history, ll_empty_calls_or_messages) are generic,
        // so initView sets the call-specific empty-state picture itself.
        return inflater.inflate(R.layout.fragment_call_and_chat_history, container, false);
    }

    //Life Cycle Method Start
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    //View Initialization Start

    void initView(View view) {
        recyclerViewCallHistory =
                view.findViewById(R.id.rv_call_and_message_history);
        recyclerViewCallHistory.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The cast assumes the RecyclerView still has its default item animator. Turning off
        // change animations stops changed rows from cross-fading each time notifyDataSetChanged
        // redraws them.
        DefaultItemAnimator defaultItemAnimator =
                (DefaultItemAnimator) recyclerViewCallHistory.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        layoutNoItem = view.findViewById(R.id.ll_empty_calls_or_messages);
        pbLoadCallHistory = view.findViewById(R.id.progress_bar);
        ImageView ivNoItem = view.findViewById(R.id.image);
        // The empty placeholder gets the call-specific picture here, since the layout does not
        // supply one.
        ivNoItem.setImageResource(R.drawable.no_call_yet);
    }
    //View Initialization End

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before observing, because the first state delivered calls into
        // mCallHistoryListAdapter.
        initAdapter();
        observerData();
    }

    //Custom Method Start
    private void initAdapter() {
        mCallHistoryListAdapter = new CallHistoryListAdapter(this);
        recyclerViewCallHistory.setAdapter(mCallHistoryListAdapter);
    }

    private void observerData() {
        // ViewModelProviders.of(this) scopes the model to this fragment, so the same instance and
        // its loaded list survive configuration changes.
        callHistoryVM = ViewModelProviders.of(this).get(CallHistoryViewModel.class);
        // Observing with the fragment as lifecycle owner delivers states only while it is started.
        // A newly attached observer receives the latest value at once.
        callHistoryVM.getHistoryStateMutableLiveData()
                .observe(this, new Observer<CallHistoryViewModel.HistoryState>() {
                    @Override
                    public void onChanged(@Nullable CallHistoryViewModel.HistoryState historyState) {
                        // A null state is ignored, so the progress bar stays up until a real state
                        // arrives.
                        if (historyState == null) {
                            return;
                        }

                        setViewAccordingState(historyState);
                    }
                });
    }

    private void setViewAccordingState(CallHistoryViewModel.HistoryState historyState) {
        // Visibility is recalculated on every state, not only the first load. For example, a
        // DELETED state that removes the last record swaps the list for the empty placeholder.
        hideProgressBar();

        // The host menu is updated only when this page is visible to the user and the host is a
        // LandingActivity.
        if (getUserVisibleHint() && getActivity() instanceof LandingActivity) {
            ((LandingActivity) getActivity()).updateMenu(0);
        }

        switch (historyState) {
            case LOADED:
                // Only LOADED hands the view model's list to the adapter. The other states just
                // redraw the list the adapter already holds.
                mCallHistoryListAdapter.setData(callHistoryVM.getCallHistories());
                break;
            case INSERTED:
            case DELETED:
            case CHANGED:
                mCallHistoryListAdapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    /**
     * Returns true while the view model is not yet created, when its list is null, or when the
     * list is empty. Because of this, it can be called before onActivityCreated without a
     * NullPointerException.
     */
    public boolean isHistoryEmpty() {
        return callHistoryVM == null || callHistoryVM.getCallHistories() == null ||
                callHistoryVM.getCallHistories().isEmpty();
    }

    private void hideProgressBar() {
        pbLoadCallHistory.setVisibility(View.GONE);
        layoutNoItem.setVisibility(isHistoryEmpty() ? View.VISIBLE : View.GONE);
        recyclerViewCallHistory.setVisibility(!isHistoryEmpty() ? View.VISIBLE : View.GONE);
    }

    public void clearCallHistory() {
        // A detached fragment has no activity to build the dialog with, so the call does nothing.
        if (getActivity() == null) {
            return;
        }
        // confirming deletion from user and perform delete operation
        AlertDialog.Builder alertDialog_Builder = new AlertDialog.Builder(getActivity());
        alertDialog_Builder.setTitle(R.string.clear_call_history_dialog_title);
        alertDialog_Builder.setMessage(R.string.clear_history_dialog_body);
        alertDialog_Builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All records are deleted through the handler. The adapter is not touched
                        // here, so the screen changes only when the view model posts a new state.
                        NewCallHistoryHandler.clearCallHistory();
                    }
                });
        alertDialog_Builder.setNegativeButton(getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing if clicked on Cancel
                    }
                });
        alertDialog_Builder.show();
    }

    public void onContactSynced() {
        if (getActivity() == null) {
            return;
        }
        // Posting to the UI thread lets this be called from any thread, since adapter
        // notifications must run on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCallHistoryListAdapter.notifyDataSetChanged();
            }
        });
    }
    //Custom Method End

    //App to App Method Start
    @Override
    public void appToAppFreeAudioCall(Contact contact) {
        CallUtils.appToAppFreeAudioCall(getActivity(), contact);
    }

    @Override
    public void appToAppFreeVideoCall(Contact contact) {
        CallUtils.appToAppFreeVideoCall(getActivity(), contact);
    }

    @Override
    public void appToAppPaidCall(Contact contact) {
        // The paid option goes to CallUtils.appToCellularCall rather than to an app-to-app method.
        CallUtils.appToCellularCall(getActivity(), contact);
    }
    //App to App Method End

    //Callback Method Start
    @Override
    public void deleteHistory(final String id) {
        if (getActivity() == null) {
            return;
        }
        // confirming deletion from user and perform delete operation
        AlertDialog.Builder alertDialog_Builder = new AlertDialog.Builder(getActivity());
        alertDialog_Builder.setTitle(R.string.clear_single_history_dialog_title);
        alertDialog_Builder.setMessage(R.string.clear_call_single_history_dialog_body);
        alertDialog_Builder.setPositiveButton(getString(R.string.msg_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The id is captured as a final parameter so the button listener can use
                        // it after deleteHistory returns.
                        NewCallHistoryHandler.deleteCallHistoryById(id);
                    }
                });

        alertDialog_Builder.setNegativeButton(R.string.msg_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing if Cancel is
                        // clicked
                    }
                });
        alertDialog_Builder.show();
    }

    @Override
    public void showDetails(String historyId) {
        if (getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), CallHistoryDetailsActivity.class);
        // The details screen receives the record id under the key history_id.
        intent.putExtra("history_id", historyId);
        getActivity().startActivity(intent);
    }
    //Callback Method End
}
