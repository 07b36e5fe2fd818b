/*
 * Delete confirmation for the gallery, built on the shared confirm layout. Either button dismisses
 * it, and only confirming posts a message to the handler given to newInstance.
 */
package com.MinoMex.popDialog;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tornelio.plugin.R;

/**
 * The gallery's delete confirmation; shown with tag "PHOTO" or "VIDEO", confirming sends 96 or 97.
 */
public class deImagesDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private static Handler parentHandler;

    /**
     * The handler sits in a static field, so the latest newInstance call decides which handler
     * every shown instance uses.
     */
    public static deImagesDialogFragment newInstance(Handler mHandler) {
        parentHandler = mHandler;
        return new deImagesDialogFragment();
    }

    @Override
    public void setCreateView() {
        View view = setContentView(R.layout.dialog_confirm);
        ((TextView) view.findViewById(R.id.dlg_tv_msg)).setText(R.string.dlg_del_images);
        view.findViewById(R.id.dlg_cancel).setOnClickListener(this);
        view.findViewById(R.id.dlg_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dlg_sure) {
            // A dialog tagged "VIDEO" sends 97; any other tag, null included, sends 96.
            parentHandler.sendEmptyMessage("VIDEO".equals(getTag()) ? 97 : 96);
        }
        dismiss();
    }
}
