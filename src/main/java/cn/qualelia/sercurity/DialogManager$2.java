package cn.qualelia.sercurity;

import android.content.DialogInterface;

final class DialogManager$2
implements DialogInterface.OnClickListener {
    DialogManager$2(DialogManager manager) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
