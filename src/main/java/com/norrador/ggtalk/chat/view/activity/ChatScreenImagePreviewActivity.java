/*
 * Shows a chat thread's image messages as full-screen pages you can swipe, with a page counter, a
 * download button and a forward button. The thread id from the intent goes to
 * ChatScreenImagePreviewViewModel, which reports through LiveData. A LOADED state asks it for the
 * page fragments, which come back through a second LiveData and fill ImageViewerAdapter. INSERTED
 * and DELETED states add or remove a single page. currentItem follows the visible page, survives
 * recreation, and picks the counter value and the download target. positionChosen lets the
 * selected message's start position apply only to the first load.
 */
package com.norrador.ggtalk.chat.view.activity;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.chat.view.fragment.PhotoPreviewFragment;
import com.norrador.ggtalk.chat.view_model.ChatScreenImagePreviewViewModel;
import com.norrador.ggtalk.customview.CustomViewPager;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.utility.GGDownloadManager;
import com.norrador.ggtalk.utility.PermissionHandler;

import java.util.ArrayList;

public class ChatScreenImagePreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String KEY_THREAD_ID = "thread_id";
    /**
     * Extra naming the message whose page is shown first when there is no restored position.
     */
    public static final String KEY_SELECTED_MESSAGE_ID = "selected_message_id";
    public static final String KEY_THREAD_TITLE = "thread_title";
    public static final String KEY_THREAD_SUBTITLE = "thread_sub_title";

    /**
     * Matched in onRequestPermissionsResult to resume the download after the storage permissions
     * are granted.
     */
    private static final int REQUEST_CODE_WRITE_STORAGE_DOWNLOAD = 111;

    private ChatScreenImagePreviewViewModel imagePreviewVM;
    private CustomViewPager customViewPager;
    private ImageViewerAdapter adapter;
    private TextView tvImageCounter;
    /**
     * Kept in fields because a download that waits for permission is started later from
     * onRequestPermissionsResult.
     */
    private String downloadUrl, downloadId;
    private Group groupNavigation;
    private int currentItem;
    /**
     * Stays false until a page has been shown or restored. After that, fragment deliveries keep
     * currentItem instead of jumping back to the selected message.
     */
    private boolean positionChosen;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        initializeView();
        // Restores the page index. A restored index, including 0, counts as a chosen page.
        if (savedInstanceState != null) {
            currentItem = savedInstanceState.getInt("current_position");
            positionChosen = true;
        }
        observerData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the visible page so onCreate can restore it and skip the selected-message start
        // position.
        outState.putInt("current_position", currentItem);
        super.onSaveInstanceState(outState);
    }

    private void initializeView() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        tvTitle.setText(getIntent().getStringExtra(KEY_THREAD_TITLE));
        if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_THREAD_SUBTITLE))) {
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(getIntent().getStringExtra(KEY_THREAD_SUBTITLE));
        }
        tvImageCounter = findViewById(R.id.tvImageCounter);
        findViewById(R.id.btnDownload).setOnClickListener(this);
        findViewById(R.id.btnForward).setOnClickListener(this);
        groupNavigation = findViewById(R.id.groupNavigation);
        customViewPager = findViewById(R.id.cvpImageViewer);
        // Keeps one page on each side of the visible one alive.
        customViewPager.setOffscreenPageLimit(1);
        customViewPager.addOnPageChangeListener(this);
    }

    private void observerData() {
        imagePreviewVM = ViewModelProviders.of(this).get(ChatScreenImagePreviewViewModel.class);
        // The observer is tied to this activity's lifecycle; null states are ignored.
        imagePreviewVM.getMessageStateMutableLiveData().observe(this, state -> {
            if (state == null)
                return;
            updateViewAccordingState(state);
        });
        imagePreviewVM.getFragmentListMutableLiveData().observe(this, fragments -> {
            if (fragments == null)
                return;
            loadAdapterWithImages(fragments);
        });
        // Starts the chain: a LOADED state calls loadAllPreviewFragments, and its list reaches
        // loadAdapterWithImages.
        imagePreviewVM.loadAllImageMessages(getIntent().getStringExtra(KEY_THREAD_ID));
    }

    private void updateViewAccordingState(ChatScreenImagePreviewViewModel.MessageState messageState) {
        switch (messageState) {
            case LOADED:
                imagePreviewVM.loadAllPreviewFragments();
                break;
            case INSERTED:
                insertView();
                break;
            case DELETED:
                deleteView();
                break;
        }
    }

    private void loadAdapterWithImages(ArrayList<Fragment> fragments) {
        // With no image pages there is nothing to show, so the screen closes.
        if (fragments == null || fragments.isEmpty()) {
            finish();
            return;
        }

        // The adapter is built only once; later deliveries only move the pager and do not replace
        // its fragments.
        if (adapter == null) {
            adapter = new ImageViewerAdapter(getSupportFragmentManager());
            adapter.addFragments(fragments);
            customViewPager.setAdapter(adapter);
        }

        // If no page has been chosen yet, the start position of the selected message is used.
        customViewPager.setCurrentItem(!positionChosen ? imagePreviewVM.getStartPosition(getIntent().getStringExtra(KEY_SELECTED_MESSAGE_ID)) : currentItem);
        // From here on, later deliveries reuse currentItem instead of the selected message's start
        // position.
        positionChosen = true;
        setCounterData();
    }

    private void deleteView() {
        if (adapter == null)
            return;

        // Removes the page at the view model's start index. getItemPosition returns POSITION_NONE,
        // so notifyDataSetChanged rebuilds every page.
        adapter.removeItem(imagePreviewVM.getStartIndex());

        if (adapter.getCount() <= 0) {
            finish();
            return;
        }

        // Clamps the index to the new last page: with 3 pages while viewing index 2, a removal
        // leaves 2 pages and currentItem becomes 1.
        currentItem = currentItem >= adapter.getCount() ? adapter.getCount() - 1 : currentItem;

        adapter.notifyDataSetChanged();
        customViewPager.setCurrentItem(currentItem);
        setCounterData();
    }

    private void insertView() {
        if (adapter == null)
            return;

        // The new message is read at the view model's start index, and its fragment is appended at
        // the end of the adapter's list.
        Message message = imagePreviewVM.getImageMessages().get(imagePreviewVM.getStartIndex());
        adapter.addItem(PhotoPreviewFragment.newInstance(imagePreviewVM.getImageUri(message)));
        adapter.notifyDataSetChanged();
        // Stays on the current page after the rebuild instead of following the new item.
        customViewPager.setCurrentItem(currentItem);
        setCounterData();
    }

    private void setCounterData() {
        // The counter is one-based: currentItem 0 with 5 image messages passes 1 and 5 to the
        // format.
        tvImageCounter.setText(getString(R.string.format_d_by_d, currentItem + 1, imagePreviewVM.getImageMessages().size()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.btnDownload:
                // The download target is the page held in currentItem, using the message's large
                // image URL.
                downloadUrl = imagePreviewVM.getImageMessages().get(currentItem).getImage().getLarge();
                downloadId = imagePreviewVM.getImageMessages().get(currentItem).getId();
                if (PermissionHandler.hasStorageWritePermission() && PermissionHandler.hasStorageReadPermission())
                    GGDownloadManager.startDownload(Uri.parse(downloadUrl), ".jpg", downloadId);
                else
                    requestExternalStoragePermission(REQUEST_CODE_WRITE_STORAGE_DOWNLOAD);
                break;
            case R.id.btnForward:
                Intent intent = new Intent(this, ForwardMessageActivity.class);
                // Forwarding reads the pager's own current item instead of the currentItem field.
                intent.putExtra("message_id", imagePreviewVM.getImageMessages().get(customViewPager.getCurrentItem()).getId());
                startActivity(intent);
                break;
        }
    }

    private void requestExternalStoragePermission(int requestCode) {
        // The settings snackbar shows only when a rationale is due for both permissions; otherwise
        // both are requested with the given code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) &&
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionHandler.showPermissionSettingsSnackbar(this, getString(R.string.msg_permission_write_external_storage));
        } else {
            String[] permissionStrings = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permissionStrings, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial nothing happens; the download starts only when both permissions are now held.
        if (requestCode == REQUEST_CODE_WRITE_STORAGE_DOWNLOAD && grantResults.length > 0
                && PermissionHandler.hasStorageWritePermission() && PermissionHandler.hasStorageReadPermission()) {
            GGDownloadManager.startDownload(Uri.parse(downloadUrl), ".jpg", downloadId);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        // The only place currentItem follows swipes; the counter is refreshed to match.
        currentItem = position;
        setCounterData();
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public void onPhotoTapped() {
        // Toggles the navigation group between visible and gone.
        groupNavigation.setVisibility(groupNavigation.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (customViewPager != null) {
            // Removes the listener added in initializeView.
            customViewPager.removeOnPageChangeListener(this);
        }
    }

    /**
     * Pages come straight from mFragments. addFragments adopts the given list itself, so addItem
     * and removeItem change that same list.
     */
    private class ImageViewerAdapter extends FragmentStatePagerAdapter {

        ArrayList<Fragment> mFragments = new ArrayList<>();

        ImageViewerAdapter(FragmentManager fm) {
            super(fm);
        }

        private void addFragments(ArrayList<Fragment> fragments) {
            mFragments = fragments;
        }

        private void addItem(PhotoPreviewFragment photoPreviewFragment) {
            mFragments.add(photoPreviewFragment);
        }

        private void removeItem(int position) {
            mFragments.remove(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE for every page makes notifyDataSetChanged drop and recreate
            // all pages, so additions and removals in mFragments show up.
            return POSITION_NONE;
        }
    }
}
