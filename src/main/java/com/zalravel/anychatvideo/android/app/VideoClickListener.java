/*
 * Routes clicks in TztAnyChatVideoActivity: the start button calls connectVideoServer, the return
 * button asks to exit, and other views are ignored.
 */
package com.zalravel.anychatvideo.android.app;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
    final TztAnyChatVideoActivity activity;

    VideoClickListener(TztAnyChatVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == activity.startButton) {
            activity.connectVideoServer();
        } else if (v == activity.returnButton) {
            activity.confirmExit();
        }
    }
}
