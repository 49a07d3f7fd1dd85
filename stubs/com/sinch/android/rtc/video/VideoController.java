// Stand-in for the Sinch SDK's VideoController: keeps the scaling the app asks for, and stands in for camera and renderer
// with one plain view each (a solid colour with a word: "Camera" for the local view, "Video" for the remote one).
package com.sinch.android.rtc.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class VideoController {
    private final Context context;
    private VideoScalingType scaling = VideoScalingType.ASPECT_FIT;
    private View localView, remoteView;

    public VideoController(Context context) {
        this.context = context;
    }

    public void setResizeBehaviour(VideoScalingType type) {
        scaling = type;
    }

    public View getLocalView() {
        if (localView == null) localView = view(Color.DKGRAY, "Camera");
        return localView;
    }

    public View getRemoteView() {
        if (remoteView == null) remoteView = view(Color.BLACK, "Video");
        return remoteView;
    }

    private View view(int colour, String word) {
        TextView view = new TextView(context);
        view.setBackgroundColor(colour);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(word);
        return view;
    }
}
