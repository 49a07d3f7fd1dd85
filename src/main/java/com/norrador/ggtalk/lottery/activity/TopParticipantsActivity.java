/*
 * Shows the top lottery participants. observeData must run after setUI because it uses the
 * progress bar and the adapter that setUI creates. The spinner stays visible until the
 * TopParticipantsActivityVM LiveData delivers a value. Each delivery then fills the count text and
 * hands the user list to the adapter, or shows an error toast when the value is null.
 */
package com.norrador.ggtalk.lottery.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.lottery.adapters.TopParticipantAdapter;
import com.norrador.ggtalk.lottery.models.top_participants.TopParticipants;
import com.norrador.ggtalk.lottery.view_models.TopParticipantsActivityVM;

public class TopParticipantsActivity extends BaseActivity {
    //Views
    private ProgressBar pbTopParticipants;
    private TextView tvParticipantCount;
    private RecyclerView rvParticipants;
    //Objects
    private TopParticipantsActivityVM viewModel;
    private TopParticipantAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_participant);
        setToolbar();
        setUI();
        observeData();
    }

    private void setUI() {
        pbTopParticipants = findViewById(R.id.pbTopParticipants);
        tvParticipantCount = findViewById(R.id.tvParticipantCount);
        rvParticipants = findViewById(R.id.rvParticipants);
        rvParticipants.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TopParticipantAdapter();
        rvParticipants.setAdapter(adapter);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is taken to be non-null here after setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.top_participants);
    }

    private void observeData() {
        pbTopParticipants.setVisibility(View.VISIBLE);
        viewModel = ViewModelProviders.of(this).get(TopParticipantsActivityVM.class);
        // Each emission, including a re-delivered one after re-creation, hides the spinner and
        // refreshes the list.
        viewModel.getTopParticipantsLD().observe(this, topParticipants -> {
            updateUI(topParticipants);
        });
    }

    private void updateUI(TopParticipants topParticipants) {
        pbTopParticipants.setVisibility(View.GONE);
        // A null result is treated as a failed load: the old list stays and a toast is shown.
        if (topParticipants != null) {
            tvParticipantCount.setText(topParticipants.getTotalCount());
            adapter.updateList(topParticipants.getTopUsers());
        } else {
            Toast.makeText(this, getString(R.string.error_something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the activity directly instead of going through onBackPressed.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
