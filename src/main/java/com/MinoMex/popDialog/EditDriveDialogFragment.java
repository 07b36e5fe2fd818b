/*
 * Shows a text field prefilled with Configs.driveName and opens the soft keyboard on it. Typing
 * clears the empty-name warning, and a clear icon empties the field. Confirming either shows that
 * warning again or saves the name and closes.
 */
package com.MinoMex.popDialog;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornelio.plugin.R;
import com.tornelio.plugin.settings_activity;
import com.tornelio.plugin.dataConfig.Configs;

/**
 * Bottom-anchored dialog for renaming the device; a confirmed name is saved in Configs and the
 * settings screen's handler is told with message 85.
 */
public class EditDriveDialogFragment extends DialogFragment {
    private FingerprintManager fingerprintManager;
    private Context mContext;

    /**
     * The argument bundle is empty, so no state is passed to the fragment this way.
     */
    public static EditDriveDialogFragment newInstance() {
        EditDriveDialogFragment fragment = new EditDriveDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * getSystemService(Class) exists from API 23 on, and the annotation records that requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fingerprintManager = getContext().getSystemService(FingerprintManager.class);
        mContext = getContext();

        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.DialogFullScreen);
    }

    /**
     * Called from onCreateView, where getDialog() is already set because DialogFragment builds the
     * dialog in onCreateDialog before inflating the view. The soft input mode asks the window to
     * show the keyboard once it takes focus.
     */
    public void  showKeyboard(EditText edittext){
        edittext.setFocusable(true);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_dialog, container, false);
        TextView cancel = rootView.findViewById(R.id.cancel);
            final EditText drive_name=rootView.findViewById(R.id.ed_drive_name);
            final ImageView img_content_clear=rootView.findViewById(R.id.img_tv_clear);
            final ImageView img_line=rootView.findViewById(R.id.img_line);
            drive_name.setText(Configs.driveName);
            final TextView tv_tips=rootView.findViewById(R.id.tv_tips);
            final TextView tv_sure=rootView.findViewById(R.id.tv_sure);
        showKeyboard(drive_name);
            drive_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {}
                // count is the number of characters just inserted. Typing "a" gives 1 and resets
                // the warning; a deletion gives 0 and leaves the warning and the clear icon as
                // they are.
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if(count>0){//文本改变时会调用
                        img_content_clear.setVisibility(View.VISIBLE);
                        tv_tips.setText("");
                        tv_tips.setVisibility(View.GONE);
                        // Restores the normal underline colour that the empty-name branch below
                        // replaced.
                        img_line.setBackground(getResources().getDrawable(R.color.black20));
                    }
                }
                public void afterTextChanged(Editable s) {}
            });



        img_content_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text gives count 0 in onTextChanged, so the clear icon has to be
                // hidden here by hand.
                drive_name.setText("");
                img_content_clear.setVisibility(View.INVISIBLE);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length name is refused; a name made only of spaces passes and is
                // saved as typed.
                if(drive_name.getText().toString().length()==0){
                    tv_tips.setVisibility(View.VISIBLE);
                    img_content_clear.setVisibility(View.INVISIBLE);
                    img_line.setBackground(getResources().getDrawable(R.color.stopServer));
                    tv_tips.setText(R.string.tv_drive_emt);
                }else {
                    Configs.setDriveName(drive_name.getText().toString());
                    // Message 85 goes out 200 ms later, after the dismiss below has started. The
                    // handler is the current screen's, also when the system built this dialog again.
                    ((settings_activity) getActivity()).getHandler().sendEmptyMessageDelayed(85,200);
                    dismiss();
                }
            }
        });
        return  rootView;
    }



}
