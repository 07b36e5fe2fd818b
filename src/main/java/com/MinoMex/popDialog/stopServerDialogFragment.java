/*
 * Confirms stopping the service. The dialog dismisses first; on confirm it stores server status
 * "1", destroys the shared stream, marks the app as exiting, stops the plug-in's remote server and
 * finishes every activity registered with RxActivityTool. Cancel only dismisses.
 */
package com.MinoMex.popDialog;

import android.view.View;
import android.widget.TextView;

import com.MinoMex.RxActivityTool;
import com.tornelio.plugin.R;
import com.tornelio.plugin.dataConfig.Configs;

/**
 * The privacy screen's "stop service": confirming withdraws the consent (status "1", asked again
 * at the next start) and closes the plug-in as MainActivity.closeSystem does.
 */
public class stopServerDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static stopServerDialogFragment newInstance() {
        return new stopServerDialogFragment();
    }

    @Override
    public void setCreateView() {
        View view = setContentView(R.layout.dialog_confirm);
        ((TextView) view.findViewById(R.id.dlg_tv_msg)).setText(R.string.dlg_stop_server);
        view.findViewById(R.id.dlg_cancel).setOnClickListener(this);
        view.findViewById(R.id.dlg_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
        if (view.getId() == R.id.dlg_sure) {
            // The status is saved before the teardown steps, so the choice is already stored when
            // every screen closes.
            Configs.setServerStatus("1");
            Configs.mStreamSelf.destroy();
            Configs.isAppExit = true;
            Configs.stopPluginRemoteServer();
            RxActivityTool.finishAllActivity();
        }
    }
}
