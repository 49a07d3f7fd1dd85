/*
 * Shows an image message inside a chat cell. initializeViews sizes and aligns the cell from the
 * image's aspect ratio and the sender, picks the sender's drawee view and attaches gesture
 * handling. bindCellDataToView then loads the image, and for the user's own messages it also dims
 * or restores the image by send state. The image source is an existing local file for own messages
 * first, then the thumb URL, then the large URL. initializeViews must run before
 * bindCellDataToView, because it assigns draweeImage.
 */
package com.norrador.ggtalk.chat.view.cell;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.view.activity.BaseChatScreenActivity;
import com.norrador.ggtalk.database.model.Message;

import java.io.File;

public class ImageCell extends Cell {

    private SimpleDraweeView draweeImage;

    public ImageCell(Message messagePart) {
        super(messagePart);
    }

    @Override
    public void initializeViews(View cellView) {
        FrameLayout.LayoutParams layoutParams;
        // Wide images (ratio above 1) get the dp280 by dp180 box, tall ones (below 1) get dp180 by
        // dp300, and a ratio of exactly 1.0 falls through to the square dp260 box.
        if (messagePart.getImage().getAspectRatio() > 1.0) {
            layoutParams = new FrameLayout.LayoutParams(cellView.getResources().getDimensionPixelOffset(R.dimen.dp280), cellView.getResources().getDimensionPixelOffset(R.dimen.dp180));
        } else if (messagePart.getImage().getAspectRatio() < 1.0) {
            layoutParams = new FrameLayout.LayoutParams(cellView.getResources().getDimensionPixelOffset(R.dimen.dp180), cellView.getResources().getDimensionPixelOffset(R.dimen.dp300));
        } else {
            layoutParams = new FrameLayout.LayoutParams(cellView.getResources().getDimensionPixelOffset(R.dimen.dp260), cellView.getResources().getDimensionPixelOffset(R.dimen.dp260));

        }
        // Own messages take the wide dp16 inset on the left and dp2 on the right, and other
        // messages take the reverse. Each bubble keeps its distance from the far edge while
        // hugging its own side.
        layoutParams.setMargins(messagePart.isMine() ? cellView.getResources().getDimensionPixelOffset(R.dimen.dp16) : cellView.getResources().getDimensionPixelOffset(R.dimen.dp2), cellView.getResources().getDimensionPixelOffset(R.dimen.dp2), messagePart.isMine() ? cellView.getResources().getDimensionPixelOffset(R.dimen.dp2) : cellView.getResources().getDimensionPixelOffset(R.dimen.dp16), cellView.getResources().getDimensionPixelOffset(R.dimen.dp2));
        layoutParams.gravity = messagePart.isMine() ? Gravity.END : Gravity.START;
        cellView.setLayoutParams(layoutParams);
        // Own and other messages use different drawee ids, so cellView must contain the id that
        // matches the sender.
        draweeImage = cellView.findViewById(messagePart.isMine() ? R.id.draweeImageOwn : R.id.draweeImageOther);
        bindGestureDetectorWithOnTouch();
    }

    @Override
    public void bindCellDataToView() {
        loadImage();
        if (messagePart.isMine()) {
            setOwnCellData();
        }
    }

    private void loadImage() {
        Uri imageUri = getImageUri();
        if (imageUri == null) {
            // With no usable source, the image is cleared so the view does not keep showing
            // whatever it held before.
            draweeImage.setImageURI((Uri) null);
            return;
        }
        // Decoding is capped at the square dp260 size whatever box the cell uses, which keeps
        // bitmap memory bounded.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
                .setResizeOptions(new ResizeOptions(draweeImage.getResources().getDimensionPixelOffset(R.dimen.dp260), draweeImage.getResources().getDimensionPixelOffset(R.dimen.dp260)))
                .build();
        draweeImage.setImageRequest(request);
    }

    private Uri getImageUri() {
        return getImageUri(messagePart);
    }

    private Uri getImageUri(Message messagePart) {
        // Sources are checked in order: an own message with an existing local file, then a
        // non-empty thumb, then a non-empty large URL, else null. For example, an own message
        // whose local file was deleted falls back to the thumb URL.
        return messagePart.isMine() && isLocalUri() ? UriUtil.getUriForFile(new File(messagePart.getImage().getLocal()))
                        : !TextUtils.isEmpty(messagePart.getImage().getThumb()) ? Uri.parse(messagePart.getImage().getThumb())
                            : !TextUtils.isEmpty(messagePart.getImage().getLarge()) ? Uri.parse(messagePart.getImage().getLarge())
                                : null;
    }

    private boolean isLocalUri() {
        // The path must be non-empty and the file must still exist on disk.
        return !TextUtils.isEmpty(messagePart.getImage().getLocal()) && new File(messagePart.getImage().getLocal()).exists();
    }

    @SuppressLint("SwitchIntDef")
    private void setOwnCellData() {
        // PENDING and FAILED show the image disabled at 0.54 alpha. Every other state shows it
        // enabled and fully opaque.
        switch (messagePart.getState()) {
            case Message.State.PENDING:
            case Message.State.FAILED:
                draweeImage.setEnabled(false);
                draweeImage.setAlpha(0.54f);
                break;
            default:
                draweeImage.setEnabled(true);
                draweeImage.setAlpha(1.0f);
                break;
        }
    }

    /**
     * This stays empty because the touch listener consumes every event, so taps reach the gesture
     * detector instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    @Override
    public int getCellId() {
        return R.id.cell_image;
    }

    @Override
    public int getCellLayout() {
        return R.layout.cell_image;
    }

    @Override
    public int getOtherStubId() {
        return R.id.cellImageLayoutOther;
    }

    @Override
    public int getOtherStubIdInflated() {
        return R.id.inflatedIdCellImageLayoutOther;
    }

    @Override
    public int getOwnStubId() {
        return R.id.cellImageLayoutOwn;
    }

    @Override
    public int getOwnStubIdInflated() {
        return R.id.inflatedIdCellImageLayoutOwn;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindGestureDetectorWithOnTouch() {
        draweeImage.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(draweeImage.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onCellSelected();
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    ((BaseChatScreenActivity) draweeImage.getContext()).showImagePreview(messagePart);
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    super.onLongPress(e);
                    showActionPopupWindow();
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch, so the view's own click and long-click
                // listeners never fire.
                return true;
            }
        });
    }
}
