/*
 * Shows one zoomable image from a URI string that newInstance stores under "image_uri". onCreate
 * reads the URI and onViewCreated takes the root view as the PhotoDraweeView. onActivityCreated
 * then builds a Fresco controller whose listener passes the final image size to the view. Taps are
 * forwarded to the host activity only when it is a ChatScreenImagePreviewActivity. onDestroy
 * detaches the listener from the controller.
 */
package com.norrador.ggtalk.chat.view.fragment;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.norrador.ggtalk.R;
import com.norrador.ggtalk.chat.view.activity.ChatScreenImagePreviewActivity;

import javax.annotation.Nullable;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class PhotoPreviewFragment extends Fragment implements OnPhotoTapListener {

    private PhotoDraweeView photoDraweeView;
    private String uri;

    private DraweeController draweeController;

    public static PhotoPreviewFragment newInstance(String imageUri) {
        PhotoPreviewFragment photoPreviewFragment = new PhotoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("image_uri", imageUri);
        photoPreviewFragment.setArguments(bundle);
        return photoPreviewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uri = getArguments().getString("image_uri");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_photo_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        photoDraweeView = (PhotoDraweeView) view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(photoDraweeView.getController())
                .setControllerListener(baseControllerListener)
                .build();
        photoDraweeView.setController(draweeController);
        photoDraweeView.setOnPhotoTapListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed so the controller stops calling back into this fragment. Only
        // AbstractDraweeController offers removal.
        if(draweeController instanceof AbstractDraweeController){
            ((AbstractDraweeController) draweeController).removeControllerListener(baseControllerListener);
        }
    }

    private BaseControllerListener<ImageInfo> baseControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            if (imageInfo != null) {
                if (photoDraweeView != null) {
                    // The view needs the decoded width and height to size its zoom, and nothing
                    // happens if the info or the view is missing.
                    photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
        }
    };

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if(getActivity() == null) {
            return;
        }
        // Taps are ignored in any other host activity.
        if(getActivity() instanceof ChatScreenImagePreviewActivity) {
            ((ChatScreenImagePreviewActivity) getActivity()).onPhotoTapped();
        }
    }
}
