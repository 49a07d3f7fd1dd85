/*
 * Lets the user pick a chat background from a two-column grid and stores the chosen index and a
 * matching accent color in shared preferences under "chat_bg_position" and
 * "chat_bg_compliment_color". Index 0 takes a fixed color at once. Any other entry needs its image
 * file on disk: a file already saved is applied straight away, and a missing one is downloaded on
 * an io thread after the storage permissions are checked or requested. savePosition carries the
 * pending index across the permission request and the download to fileObserver, which keeps or
 * reverts the selection on the main thread. While a download runs the list is disabled and back
 * presses are ignored.
 */
package com.norrador.ggtalk.chat.view.activity;

import android.Manifest;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norrador.ggtalk.R;
import com.norrador.ggtalk.base.BaseActivity;
import com.norrador.ggtalk.chat.model.ChatBackground;
import com.norrador.ggtalk.chat.utility.ChatBackgroundJsonLoader;
import com.norrador.ggtalk.chat.view.adapter.ChatBackgroundListAdapter;
import com.norrador.ggtalk.credit.decoration.GridSpacingItemDecoration;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.ColorUtils;
import com.norrador.ggtalk.utility.DirectoryManager;
import com.norrador.ggtalk.utility.PermissionHandler;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class ChatBackgroundListActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult so only this storage request triggers the download.
     */
    private static final int REQUEST_CODE_STORAGE_PERMISSION = 111;

    private ChatBackgroundListAdapter adapter;
    private RecyclerView rvChatBackgrounds;
    /**
     * Index waiting to be downloaded: set in setChatBackground and read later by saveIntoStorage
     * and fileObserver, after the permission dialog or on the io thread.
     */
    private int savePosition;
    private List<ChatBackground.Background> backgroundList;

    /**
     * One shared observer gets every download result on the main thread. Disabling the list in
     * onSubscribe also makes onBackPressed ignore back presses until onComplete or onError enables
     * it again.
     */
    private Observer<File> fileObserver = new Observer<File>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            rvChatBackgrounds.setEnabled(false);
        }

        @Override
        public void onNext(File file) {
            // Only a file that exists confirms the new index; anything else moves the highlight
            // back to the stored position.
            if (file != null && file.exists()) {
                PrefManager.getSharePref().saveAInt("chat_bg_position", savePosition);
                adapter.updateSelectedPosition(savePosition);
            } else {
                adapter.updateSelectedPosition(PrefManager.getSharePref().getAInt("chat_bg_position", 0));
            }
        }

        @Override
        public void onError(Throwable e) {
            // Reached when the download fails: saveIntoStorage then yields null, and RxJava 2
            // reports a null from fromCallable as an error rather than an item, so the highlight
            // reverts here.
            adapter.updateSelectedPosition(PrefManager.getSharePref().getAInt("chat_bg_position", 0));
            // The list must be enabled again here because onComplete does not follow onError.
            rvChatBackgrounds.setEnabled(true);
        }

        @Override
        public void onComplete() {
            rvChatBackgrounds.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_background_list);
        // Loaded before initAdapter needs it; setChatBackground and saveIntoStorage index this
        // same list by adapter position.
        backgroundList = ChatBackgroundJsonLoader.getInstance().getChatBackground();
        setUpToolbar();
        initViews();
        initAdapter();
    }

    private void setUpToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_chat_list));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void initViews() {
        rvChatBackgrounds = findViewById(R.id.rvChatBackgrounds);
        rvChatBackgrounds.setLayoutManager(new GridLayoutManager(this, 2));
        ((DefaultItemAnimator) rvChatBackgrounds.getItemAnimator()).setSupportsChangeAnimations(false);
        // The span count 2 matches the GridLayoutManager's two columns, so the spacing lines up
        // with the grid.
        rvChatBackgrounds.addItemDecoration(new GridSpacingItemDecoration(2,
                getResources().getDimensionPixelOffset(R.dimen.dp8), true));
    }

    private void initAdapter() {
        adapter = new ChatBackgroundListAdapter(backgroundList);
        rvChatBackgrounds.setAdapter(adapter);
    }

    /**
     * Handles three cases: index 0 is applied at once, an entry whose file is saved gets its color
     * from that file, and any other entry starts the permission check and the download.
     */
    public void setChatBackground(int position) {
        // The default entry has no image file, so it stores the fixed black_70_opacity color in
        // place of a palette result.
        if (position == 0) { //default position
            PrefManager.getSharePref().saveAInt("chat_bg_position", position);
            PrefManager.getSharePref().saveAInt("chat_bg_compliment_color",
                    ContextCompat.getColor(this, R.color.black_70_opacity));
            adapter.updateSelectedPosition(position);
            return;
        }
        // The file's existence decides between applying now and downloading, so a partly written
        // file must not be left behind.
        File savedImage = DirectoryManager.getChatBackgroundFile(backgroundList.get(position).getChatbgName());
        if (savedImage.exists()) {
            PrefManager.getSharePref().saveAInt("chat_bg_position", position);

            // generate with a listener works asynchronously. The index is stored first, but the
            // highlight moves only once the color has been written.
            Palette.from(BitmapFactory.decodeFile(savedImage.getAbsolutePath())).generate(palette -> {
                if (palette != null) {
                    int dominantColor = palette.getDominantColor(ContextCompat.getColor(this, R.color.black_70_opacity));
                    // The dominant swatch falls back to black_70_opacity when the palette has
                    // none, and the stored value is its flat complement.
                    dominantColor = ColorUtils.getFlatComplimentColor(dominantColor);
                    PrefManager.getSharePref().saveAInt("chat_bg_compliment_color", dominantColor);
                } else {
                    PrefManager.getSharePref().saveAInt("chat_bg_compliment_color",
                            ContextCompat.getColor(this, R.color.black_70_opacity));
                }
                adapter.updateSelectedPosition(position);
            });
        } else {
            // Kept in a field because the download starts later, either right away or from
            // onRequestPermissionsResult.
            savePosition = position;
            if (PermissionHandler.hasStorageWritePermission() && PermissionHandler.hasStorageReadPermission()) {
                saveImage();
            } else {
                requestStoragePermission();
            }
        }
    }

    private void requestStoragePermission() {
        // If a rationale is due for either permission, no dialog is shown: the highlight reverts
        // and a snackbar points the user to settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            adapter.updateSelectedPosition(PrefManager.getSharePref().getAInt("chat_bg_position", 0));
            PermissionHandler.showPermissionSettingsSnackbar(this, getString(R.string.msg_permission_write_external_storage));
        } else {
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_STORAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is checked by reading the current permission state, not the grantResults
        // values. An empty grantResults (a cancelled request) falls to the revert branch.
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION && grantResults.length > 0
                && PermissionHandler.hasStorageWritePermission() && PermissionHandler.hasStorageReadPermission()) {
            saveImage();
        } else if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            adapter.updateSelectedPosition(PrefManager.getSharePref().getAInt("chat_bg_position", 0));
        }
    }

    private void saveImage() {
        // The file is written on the io thread and the result comes back on the main thread, where
        // fileObserver may touch the views.
        getObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileObserver);
    }

    private Observable<File> getObservable() {
        // Any exception thrown by saveIntoStorage is turned into a null result.
        return Observable.fromCallable(() -> {
            try {
                return saveIntoStorage();
            } catch (Exception e) {
                return null;
            }
        });
    }

    private File saveIntoStorage() {
        InputStream in = null;
        OutputStream out = null;
        File savedImage = null;

        try {
            // The URL and the file name both come from the entry at savePosition as it stands when
            // the io thread runs.
            URL url = new URL(backgroundList.get(savePosition).getChatbgUrl());
            URLConnection urlConnection = url.openConnection();
            in = urlConnection.getInputStream();
            savedImage = DirectoryManager.getChatBackgroundFile(backgroundList.get(savePosition).getChatbgName());

            out = new FileOutputStream(savedImage);
            int read;
            byte[] bytes = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1; a read of 0 bytes writes nothing
            // and loops again.
            while ((read = in.read(bytes, 0, bytes.length)) >= 0) {
                out.write(bytes, 0, read);
            }
        } catch (Exception ex) {
            // a failed download yields no file
            if (savedImage != null) {
                // The partial file is removed so a later setChatBackground does not find it and
                // treat it as a finished download.
                savedImage.delete();
            }
            savedImage = null;
            ex.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (savedImage != null) {
            // This runs on the io thread, so the blocking generate() is used. The color is stored
            // before the file is returned, which puts it in place before onNext stores the index.
            Palette.Builder palette = Palette.from(BitmapFactory.decodeFile(savedImage.getAbsolutePath()));
            Palette generate = palette.generate();
            int dominantColor = generate.getDominantColor(ContextCompat.getColor(this, R.color.black_70_opacity));
            dominantColor = ColorUtils.getFlatComplimentColor(dominantColor);
            PrefManager.getSharePref().saveAInt("chat_bg_compliment_color", dominantColor);
        }
        return savedImage;
    }

    @Override
    public void onBackPressed() {
        // A disabled list marks a download in progress, so leaving is blocked until fileObserver
        // enables it.
        if (!rvChatBackgrounds.isEnabled()) {
            return;
        }
        super.onBackPressed();
    }
}
