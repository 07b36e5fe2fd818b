package com.MinoMex.popDialog;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.tornelio.plugin.R;
import com.tornelio.plugin.dataConfig.Configs;

/**
 * The privacy consent asked at start. Agreeing stores status "0" and sends 86 (the start goes
 * on); refusing sends 84, which closes the plug-in. Back and outside taps do not close it.
 */
public class stopPrivacyDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    private static Handler parentHandler;

    public static stopPrivacyDialogFragment newInstance(Handler mHandler) {
        parentHandler = mHandler;
        return new stopPrivacyDialogFragment();
    }

    @Override
    public void setCreateView() {
        View view = setContentView(R.layout.dialog_confirm);
        ((TextView) view.findViewById(R.id.dlg_tv_msg)).setText(R.string.dlg_privacy);
        TextView cancel = view.findViewById(R.id.dlg_cancel);
        TextView sure = view.findViewById(R.id.dlg_sure);
        // Same layout as the other confirmations with the buttons relabelled, so dlg_cancel now
        // means refuse.
        cancel.setText(R.string.dlg_refuse);
        sure.setText(R.string.dlg_agree);
        cancel.setOnClickListener(this);
        sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dlg_sure) {
            // Stored before the message is sent, so the handler already sees the consent.
            Configs.setServerStatus("0");
            parentHandler.sendEmptyMessage(86);
        } else {
            // Every tap other than agree counts as refusing.
            parentHandler.sendEmptyMessage(84);
        }
        dismiss();
    }
}
