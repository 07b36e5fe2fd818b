/*
 * Delete-device confirmation on the shared confirm layout. Either button dismisses it, and only
 * confirming posts a message to the handler given to newInstance.
 */
package com.MinoMex.popDialog;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tornelio.plugin.R;

/**
 * Settings' delete-device confirmation; confirming sends 0x58.
 */
public class delDriveDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private static Handler parentHandler;

    /**
     * Stored statically, so every instance posts to the handler from the latest newInstance call.
     */
    public static delDriveDialogFragment newInstance(Handler mHandler) {
        parentHandler = mHandler;
        return new delDriveDialogFragment();
    }

    @Override
    public void setCreateView() {
        View view = setContentView(R.layout.dialog_confirm);
        ((TextView) view.findViewById(R.id.dlg_tv_msg)).setText(R.string.dlg_del_drive);
        view.findViewById(R.id.dlg_cancel).setOnClickListener(this);
        view.findViewById(R.id.dlg_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dlg_sure) {
            // Only the confirm button posts; cancel just dismisses.
            parentHandler.sendEmptyMessage(0x58);
        }
        dismiss();
    }
}
