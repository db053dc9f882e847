package cn.qualelia.sercurity;

import android.content.DialogInterface;

final class DialogManager$3
implements DialogInterface.OnDismissListener {
    private DialogManager owner;

    DialogManager$3(DialogManager manager) {
        this.owner = manager;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Every dismissal, however triggered, calls access$3800 with false for the owning manager.
        DialogManager.access$3800(this.owner, false);
    }
}
