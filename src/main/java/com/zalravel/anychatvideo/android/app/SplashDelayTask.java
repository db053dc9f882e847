/*
 * Waits one second on whatever thread runs it, marks the app as launched, falls back to the
 * tztinitadvurl setting when no page URL is set, then posts reloadTask.
 */
package com.zalravel.anychatvideo.android.app;

class SplashDelayTask implements Runnable {
    final MainActivity activity;

    SplashDelayTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        // Any exception, including an interrupted sleep, skips marking the app launched and the
        // reload.
        try {
            Thread.sleep(1000L);
            com.zalravel.tzt.android.widget.launch.LaunchHelper.setLaunched(activity, true);

            if (activity.currentUrl == null || activity.currentUrl.length() <= 0) {
                activity.currentUrl = activity.appConfig.getSystemSetting("tztinitadvurl", 1);
            }

            activity.runOnUiThread(activity.reloadTask);
        } catch (Exception e) {
        }
    }
}
