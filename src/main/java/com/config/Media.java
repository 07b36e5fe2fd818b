package com.config;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.tornelio.plugin.R;

public class Media {

	private final String TAG = "Media";
	private MediaPlayer mpShtter = null;
	
	public Media(Context context){
		mpShtter = MediaPlayer.create(context, R.raw.camera_click);
	}
	
	/**
	 * A stopped MediaPlayer must be prepared again before start, so every call rewinds and replays
	 * the click from the beginning.
	 */
	public void playShutter(){
		try{
			if(mpShtter != null)
				mpShtter.stop();
			
				mpShtter.prepare();
				mpShtter.start();
			
			Log.e(TAG,"media play shutter!");
			
		}
		catch(Exception e){
			Log.e(TAG,"music error");
			e.printStackTrace();
		}
	}
	
	/** Frees the player at the end of the session; the shutter is silent after this. */
	public void release(){
		if(mpShtter != null)
			mpShtter.release();
		mpShtter = null;
	}
}
