/*
 * Backs the chat screen for one thread. It loads the thread's messages as a Realm query, turns
 * each change set into index lists plus a state on LiveData, and builds display cells with cluster
 * and time-header flags. It also uploads audio and image attachments. loadOldMessages must run
 * before loadAllCells, which does nothing while messages is null or empty. Cells are built on the
 * main thread from indexes emitted on an io thread. Each upload either stores the server URLs on
 * the message or deletes the message, depending on the outcome.
 */
package com.norrador.ggtalk.chat.view_model;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;

import com.norrador.ggtalk.base.App;
import com.norrador.ggtalk.chat.model.UploadAudioResponse;
import com.norrador.ggtalk.chat.model.UploadImageResponse;
import com.norrador.ggtalk.chat.utility.ChatConstants;
import com.norrador.ggtalk.chat.view.cell.AudioMsgCell;
import com.norrador.ggtalk.chat.view.cell.Cell;
import com.norrador.ggtalk.chat.view.cell.ContactCell;
import com.norrador.ggtalk.chat.view.cell.ImageCell;
import com.norrador.ggtalk.chat.view.cell.TextCell;
import com.norrador.ggtalk.database.handler.MessageHandler;
import com.norrador.ggtalk.database.model.Audio;
import com.norrador.ggtalk.database.model.Image;
import com.norrador.ggtalk.database.model.Message;
import com.norrador.ggtalk.server.ApiCall;
import com.norrador.ggtalk.server.ApiClient;
import com.norrador.ggtalk.store.PrefManager;
import com.norrador.ggtalk.utility.DateUtils;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatScreenViewModel extends ViewModel{

    /**
     * 60,000 ms. A gap larger than this between consecutive messages starts a new cluster.
     */
    private static final long ONE_MINUTE_SPAN = 1000 * 60;

    /**
     * 3,600,000 ms. A gap larger than this between consecutive messages forces a time header.
     */
    private static final long ONE_HOUR_SPAN = 1000 * 60 * 60;

    /**
     * Null until loadOldMessages runs. loadAllCells and the listener index into it, so cell i
     * matches message i.
     */
    private RealmResults<Message> messages;

    /**
     * Runs when the query first delivers results and again on every later change. A null change
     * set is reported as a plain load.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<Message>> changeListener = new OrderedRealmCollectionChangeListener<RealmResults<Message>>() {
        @Override
        public void onChange(RealmResults<Message> messages, OrderedCollectionChangeSet changeSet) {

            if (changeSet == null) {
                messageStateLiveData.postValue(MessageViewState.LOADED);
                return;
            }

            OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
            OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
            OrderedCollectionChangeSet.Range[] modifications = changeSet.getChangeRanges();

            // A change set with no ranges at all is also reported as LOADED, so observers can
            // simply redraw.
            if (deletions.length == 0 && insertions.length == 0 && modifications.length == 0) {

                messageStateLiveData.postValue(MessageViewState.LOADED);
                return;
            }

            // Deletion ranges are walked from last to first. Every index in each deletion range
            // is recorded. postValue keeps only the latest pending value, so when several kinds
            // occur in one change set an observer may see only the last state posted.
            for (int index = deletions.length - 1; index >= 0; index--) {
                for (int i = 0; i < deletions[index].length; i++) deletionIndexes.add(deletions[index].startIndex + i);
                messageStateLiveData.postValue(MessageViewState.DELETED);

            }

            // Each range is expanded to single indexes. For example, start 5 and length 3 adds 5,
            // 6 and 7.
            for (OrderedCollectionChangeSet.Range insertion : insertions) {
                for (int i = 0; i < insertion.length; i++) insertionIndexes.add(insertion.startIndex + i);
                messageStateLiveData.postValue(MessageViewState.INSERTED);
            }
            for (OrderedCollectionChangeSet.Range modification : modifications) {
                for (int i = 0; i < modification.length; i++) changedIndexes.add(modification.startIndex + i);
                messageStateLiveData.postValue(MessageViewState.CHANGED);
            }
        }
    };

    /**
     * Replaced by loadAllCells and filled in message order, so cells.get(i - 1) is always the cell
     * before message i.
     */
    private ArrayList<Cell> cells = new ArrayList<>();

    /**
     * Filled by the listener across change sets. Read them through the getters, which sort them
     * first.
     */
    private List<Integer> deletionIndexes = new ArrayList<>();

    private List<Integer> insertionIndexes = new ArrayList<>();

    private List<Integer> changedIndexes = new ArrayList<>();

    /**
     * Posted from the listener, so observers receive it on the main thread.
     */
    private MutableLiveData<MessageViewState> messageStateLiveData = new MutableLiveData<>();

    /**
     * Receives the whole cell list once, when every message has been turned into a cell.
     */
    private MutableLiveData<ArrayList<Cell>> cellsLoadedLiveData = new MutableLiveData<>();

    /**
     * Held so onCleared can stop a cell build that is still running.
     */
    private Disposable cellsDisposable;

    public MutableLiveData<MessageViewState> getMessageStateLiveData() {
        return messageStateLiveData;
    }

    public MutableLiveData<ArrayList<Cell>> getCellsLoadedLiveData() {
        return cellsLoadedLiveData;
    }

    public RealmResults<Message> getMessages() {
        return messages;
    }

    public enum MessageViewState {
        LOADED, INSERTED, DELETED, CHANGED
    }

    /**
     * Starts an asynchronous query. The listener fires once results arrive, and observers should
     * wait for that state before calling loadAllCells.
     */
    public void loadOldMessages(String threadId) {
        messages = MessageHandler.loadMessagesByThreadIdAsync(threadId);
        messages.addChangeListener(changeListener);
    }

    /**
     * Sorts the shared list in place and returns that same list, not a copy.
     */
    public List<Integer> getDeletionIndexes() {
        Collections.sort(deletionIndexes);
        return deletionIndexes;
    }

    public List<Integer> getInsertionIndexes() {
        Collections.sort(insertionIndexes);
        return insertionIndexes;
    }

    public List<Integer> getChangedIndexes() {
        Collections.sort(changedIndexes);
        return changedIndexes;
    }

    /**
     * The size is captured up front, so only messages that existed at this moment become cells.
     */
    public void loadAllCells() {
        if (messages == null || messages.isEmpty()) return;

        final int size = messages.size();

        cells = new ArrayList<>();

        // The io thread only emits index numbers. Reading messages.get and building the cell
        // happen in onNext on the main thread, because Realm results belong to the thread that
        // created them.
        Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        try {
                            for (int index = 0; index < size; index++) {
                                if (!emitter.isDisposed()) {
                                    emitter.onNext(index);
                                }
                            }

                            if (!emitter.isDisposed()) {
                                emitter.onComplete();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        cellsDisposable = d;
                    }

                    @Override
                    public void onNext(Integer index) {

                        // Each cell needs the previous cell already in the list, so this relies on
                        // indexes arriving in order, 0 first.
                        Cell cell = getCellByMessage(messages.get(index));
                        cells.add(cell);
                        // This call also changes the previous cell's tail and rounding flags, so
                        // earlier cells are only final once the next one is added.
                        updateCellValues(cell, index > 0 ? cells.get(index - 1) : null);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        cellsLoadedLiveData.postValue(cells);
                    }
                });
    }

    /**
     * A new cell starts as a tail, and the previous cell stays a tail only if the new cell starts
     * a cluster. Example: three text messages from one sender within a minute get item ids 0, 1
     * and 2. All three have head id 0, and only the last is a tail.
     */
    public void updateCellValues(Cell cell, Cell previousCell) {
        if (previousCell == null) {
            cell.clusterItemId = 0;
            cell.clusterHeadItemId = 0;
            cell.clusterTail = true;
            cell.timeHeader = true;
            return;
        }

        cell.clusterItemId = previousCell.clusterItemId + 1;
        cell.clusterTail = true;
        // The time header must be set before isNewCluster, which reads cell.timeHeader.
        cell.timeHeader = isTimeHeader(cell, previousCell);
        boolean newCluster = isNewCluster(cell, previousCell);
        cell.clusterHeadItemId = newCluster ? cell.clusterItemId : previousCell.clusterHeadItemId;

        if (cell instanceof TextCell) {
            // A text cell right after a non-text cell gets a rounded top.
            if (!(previousCell instanceof TextCell)) {
                ((TextCell) cell).roundTop = true;
            }
        }

        previousCell.clusterTail = newCluster;

        if (previousCell instanceof TextCell) {
            // A text cell right before a non-text cell gets a rounded bottom.
            if (!(cell instanceof TextCell)) {
                ((TextCell) previousCell).roundBottom = true;
            }
        }

    }




    /**
     * Sent messages use the stored "pk3" value as their sender id, so all of them compare as one
     * sender. A gap of exactly 60,000 ms keeps the cluster going. 60,001 ms, a sender change, or a
     * time header starts a new one.
     */
    private boolean isNewCluster(Cell cell, Cell previousCell) {
        Message newMsg = cell.messagePart;
        Message prevMsg = previousCell.messagePart;
        String currentContactId = newMsg.isMine() ? PrefManager.getSharePref().getAString("pk3","") : newMsg.getContactId();
        String lastContactId = prevMsg.isMine() ? PrefManager.getSharePref().getAString("pk3","") : prevMsg.getContactId();
        return cell.timeHeader
                || !TextUtils.equals(currentContactId, lastContactId)
                || newMsg.getTime().getTime() - prevMsg.getTime().getTime() > ONE_MINUTE_SPAN;

    }

    /**
     * True when the messages are more than an hour apart or fall on different days of the year.
     * For example, 23:50 followed by 00:05 gets a header even though only 15 minutes passed.
     */
    private boolean isTimeHeader(Cell cell, Cell previousCell) {

        Message currentMsg = cell.messagePart;
        Message prevMsg = previousCell.messagePart;

        return currentMsg.getTime().getTime() - prevMsg.getTime().getTime() > ONE_HOUR_SPAN
                || DateUtils.getDayOfYear(currentMsg.getTime()) != DateUtils.getDayOfYear(prevMsg.getTime());

    }

    /**
     * Any other message type is shown as text.
     */
    public Cell getCellByMessage(Message message) {

        switch (message.getMessageType()) {

            case Message.MessageType.TEXT:
                return new TextCell(message);

            case Message.MessageType.IMAGE:
                return new ImageCell(message);

            case Message.MessageType.CONTACT:
                return new ContactCell(message);

            case Message.MessageType.AUDIO:
                return new AudioMsgCell(message);

            default:
                return new TextCell(message);
        }

    }

    /**
     * Detaches the listener and stops any running cell build, so neither touches this instance
     * after it is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if(messages!=null){
            messages.removeChangeListener(changeListener);
        }
        if (cellsDisposable != null) {
            cellsDisposable.dispose();
        }
    }

    /**
     * If the local file is gone, the message is deleted and no request is sent. On success the
     * server URL and SUCCESS status are saved. A failed call, an unsuccessful response or a
     * missing body deletes the message. The "pk4" preference value goes with the request.
     */
    public void uploadAudio(final String messageId,final Audio audio) {
        final File audioFile = new File(audio.getUri());
        if(!audioFile.exists()){
            MessageHandler.deleteByMessageId(messageId);
            return;
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("audio/*"),audioFile);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file",audioFile.getName(),fileBody);

        ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        Call<UploadAudioResponse> apiCallObject = apiCall.uploadAudio(PrefManager.getSharePref().getAString("pk4", ""), filePart);
        apiCallObject.enqueue(new Callback<UploadAudioResponse>() {
            @Override
            public void onResponse(Call<UploadAudioResponse> call, Response<UploadAudioResponse> response) {
                audioFile.deleteOnExit();
                if(response.isSuccessful() && response.body()!=null && response.body().getData()!=null) {

                    audio.setUrl(response.body().getData().getUrl());
                    audio.setUploadStatus(Message.UploadStatus.SUCCESS);
                    MessageHandler.updateAudioAsync(messageId,audio);
                } else{

                    MessageHandler.deleteByMessageId(messageId);
                }
            }

            @Override
            public void onFailure(Call<UploadAudioResponse> call, Throwable t) {
                audioFile.deleteOnExit();
                MessageHandler.deleteByMessageId(messageId);
            }
        });
    }

    /**
     * Large files are compressed on an io thread and the compressed file is uploaded. If
     * compression fails, the message is deleted.
     */
    public void uploadImageByCompressing(final String messageId,final Image image) {
        final File imageFile = new File(image.getLocal());
        if(!imageFile.exists()){
            MessageHandler.deleteByMessageId(messageId);
            return;
        }

        // size in whole megabytes
        float length = imageFile.length() / (1024 * 1024);
        if(length>ChatConstants.MAX_UPLOADABLE_IMAGE_SIZE){

            new Compressor(App.getInstance().getBaseContext())
                    .compressToFileAsFlowable(imageFile)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<File>() {
                        @Override
                        public void accept(File file) {
                            uploadIntoServer(messageId,image,file);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            MessageHandler.deleteByMessageId(messageId);
                        }
                    });
        } else{
            uploadIntoServer(messageId, image,imageFile);
        }
    }

    /**
     * The file is sent as the multipart part "file". A successful response sets the message's
     * thumb to the medium URL and its large image to the large URL. Any other outcome deletes the
     * message.
     */
    private void uploadIntoServer(final String messageId, final Image image, final File imageFile) {
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"),imageFile);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file",imageFile.getName(),fileBody);

        ApiCall apiCall = ApiClient.getClient().create(ApiCall.class);
        Call<UploadImageResponse> apiCallObject = apiCall.uploadImage(PrefManager.getSharePref().getAString("pk4", ""), filePart);
        apiCallObject.enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(Call<UploadImageResponse> call, Response<UploadImageResponse> response) {
                imageFile.deleteOnExit();
                if(response.isSuccessful() && response.body()!=null && response.body().getData()!=null) {

                    image.setThumb(response.body().getData().getMedium());
                    image.setLarge(response.body().getData().getLarge());
                    image.setUploadStatus(Message.UploadStatus.SUCCESS);
                    MessageHandler.updateImageAsync(messageId,image);
                } else{

                    MessageHandler.deleteByMessageId(messageId);
                }
            }

            @Override
            public void onFailure(Call<UploadImageResponse> call, Throwable t) {

                t.printStackTrace();
                imageFile.deleteOnExit();
                MessageHandler.deleteByMessageId(messageId);
            }
        });
    }
}
