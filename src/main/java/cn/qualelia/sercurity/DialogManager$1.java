package cn.qualelia.sercurity;

import android.app.Activity;

final class DialogManager$1
extends Thread {
    DialogManager owner;

    DialogManager$1(DialogManager manager) {
        this.owner = manager;
    }

    @Override
    public final void run() {
        // refresh on the UI thread every five minutes while the activity is alive; ends once it finishes
        while (true) {
            try {
                // 300000 ms is five minutes.
                Thread.sleep(300000);
                if (((Activity)this.owner.activity).isFinishing()) return;
                ((Activity)this.owner.activity).runOnUiThread(new DialogManager$1$1(this));
                continue;
            }
            catch (InterruptedException e) {
                // Interruption is only logged and the loop keeps going, so interrupt() never ends
                // this thread.
                e.printStackTrace();
                continue;
            }
        }
    }
}
