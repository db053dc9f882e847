package cn.qualelia.sercurity;

final class DialogManager$1$1 implements Runnable {
    private DialogManager$1 owner;

    DialogManager$1$1(DialogManager$1 thread) {
        this.owner = thread;
    }

    @Override
    public final void run() {
        // Posted through runOnUiThread, so refresh() runs on the UI thread.
        this.owner.owner.refresh();
    }
}
