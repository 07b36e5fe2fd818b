/*
 * Base for full-screen dialogs that place a subclass layout inside a shared frame. onCreate
 * switches to the light no-action-bar theme when Configs.isStyleLight is set. onCreateView removes
 * the title, background, dimming, and the back and outside-touch cancelling, then inflates
 * fg_base_layout and sizes the window through getLayoutParams. onViewCreated finds the inner
 * RelativeLayout before it calls setCreateView, so rl_content_basefragment is set by the time a
 * subclass calls setContentView there.
 */
package com.MinoMex.popDialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tornelio.plugin.R;
import com.tornelio.plugin.dataConfig.Configs;

public abstract class BaseDialogFragment extends DialogFragment {


	
	public RelativeLayout rl_content_basefragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Configs.isStyleLight){
			setStyle(DialogFragment.STYLE_NORMAL,R.style.Theme_AppCompat_Light_NoActionBar);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Window window = getDialog().getWindow();
		// requestFeature has to run before the dialog gets its content, which DialogFragment sets
		// only after onCreateView returns.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getDialog().setCanceledOnTouchOutside(false);
            setCancelable(false);
        View fg_baseLayoutXml = inflater.inflate(R.layout.fg_base_layout, null);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		window.setAttributes(getLayoutParams(params));
		return fg_baseLayoutXml;
	}

	/**
	 * Makes the window full-screen and anchored to the top; a subclass may override this to size
	 * it differently. A null params yields default LayoutParams with none of these three values
	 * set.
	 */
	protected WindowManager.LayoutParams getLayoutParams(final WindowManager.LayoutParams params) {
		if (params == null) {
			return new WindowManager.LayoutParams();
		} else {
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.TOP;
		}
		return params;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rl_content_basefragment=view.findViewById(R.id.rl_content_basefragment);
		setCreateView();
	}

	public abstract void setCreateView();
	public View setContentView(int layout){
		RelativeLayout.inflate(getActivity(), layout, rl_content_basefragment);
		return rl_content_basefragment;
		
	}
	
	
	
}
