// Stand-in for the Sinch SDK's VideoController (keeps the scaling the app asks for; no video here).
package com.sinch.android.rtc.video;

public class VideoController {
    private VideoScalingType scaling = VideoScalingType.ASPECT_FIT;

    public void setResizeBehaviour(VideoScalingType type) {
        scaling = type;
    }
}
