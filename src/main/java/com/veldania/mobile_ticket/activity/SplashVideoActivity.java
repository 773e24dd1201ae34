/*
 * Plays the bundled raw video "splash" in a VideoView, then opens the next screen. A cover view
 * stays up until the player is prepared. onPrepared posts MSG_FP to the handler, which hides the
 * cover and starts playback. Completion, the skip button or the error panel's OK button lead to
 * startMain. A playback error posts MSG_ERROR to show that panel. The position and playing state
 * are captured in onPause, restored in onResume and carried through the saved instance state.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.veldania.caomengrong.R;
import com.veldania.util.LogDebugUtil;

import java.io.File;

/**
 * 启动时的界面 Activity
 * 
 */
public class SplashVideoActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {
	private VideoView splash_video;
	private MediaController mMediaController;
	private String videoPath;
	private int type;
	public final static String OUTSTORE_VIDEO_FILE_LAST = "OUTSTORE_VIDEO_FILE_LAST";
	public final static String OUTSTORE_VIDEO_FILE = "OUTSTORE_VIDEO_FILE";
	private boolean isShow;
	private final static String VIDEO_FILE = "splash";
	/**
	 * The handler acts only on MSG_FP and MSG_ERROR.
	 */
	private final int MSG_SHOW_TIMEOUT = 1, MSG_SHOW_READY = 0, MSG_FP = 2,MSG_ERROR = 3;
	private final static String POSITION = "lastPosition";
	private final static String ISPLAYING = "last_isPlaying";
	/**
	 * -1 means no position was captured. onResume resumes only when the value is above 0.
	 */
	private int mPositionWhenPaused = -1;
	private boolean isLastPlaying;
	private View fp_view;
	private View error_parent;
	/**
	 * Created on the activity's thread, so the listener callbacks route their view changes through
	 * this handler's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_FP:

				fp_view.setVisibility(View.GONE);
				splash_video.start();
				error_parent.setVisibility(View.GONE);
				break;
			case MSG_ERROR:
				error_parent.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_video);
		type = getIntent().getIntExtra(StartActivity.KEY, StartActivity.VIDEO);
		View navi_back = findViewById(R.id.navi_complete);
		navi_back.setOnClickListener(this);
		fp_view = findViewById(R.id.fp_view);
		error_parent = findViewById(R.id.error_parent);
		error_parent.setVisibility(View.GONE);
		View button_ok= findViewById(R.id.bt_ok);
		button_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startMain();
				
			}
		});
		
		splash_video = (VideoView) findViewById(R.id.splash_video);
		splash_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				handler.sendEmptyMessage(MSG_FP);
			}
		});
		splash_video.setOnCompletionListener(this);
		mMediaController = new MediaController(this);
		splash_video.setMediaController(mMediaController);
		splash_video.setKeepScreenOn(true);
		splash_video.setOnErrorListener(this);
		// A fresh start counts as playing. A re-created activity takes back the values saved in
		// onSaveInstanceState.
		if(savedInstanceState == null)
		{
			isLastPlaying = true;
		}
		else
		{
			mPositionWhenPaused = savedInstanceState.getInt(POSITION);
			isLastPlaying = savedInstanceState.getBoolean(ISPLAYING);
		}
		videoPath = "android.resource://"+getPackageName()+File.separator+R.raw.splash;
		splash_video.setVideoPath(videoPath);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The position and playing state are kept before stopPlayback releases the player, so
		// onResume, or the saved state after a re-creation, can go back to them.
		mPositionWhenPaused = splash_video.getCurrentPosition();
		isLastPlaying = splash_video.isPlaying();
		splash_video.stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only if playback had moved past 0 and was running when paused. Playback is
		// started first and then sought to the kept position.
		if (mPositionWhenPaused > 0 && isLastPlaying) {
			if (!splash_video.isPlaying()) {
				splash_video.start();
				error_parent.setVisibility(View.GONE);
			}
			splash_video.seekTo(mPositionWhenPaused);
		}
	}
	

	@Override
	public void onClick(View v) {
    	LogDebugUtil.v("TYPE", "onClick");
		int id = v.getId();
		switch (id) {
		case R.id.navi_complete:
			// The skip control does nothing while the error panel is shown, which leaves OK as the
			// way forward.
			if(error_parent.getVisibility() == View.GONE)
			{
			startMain();
			}
			break;
		}

	}

	@Override
    protected void onSaveInstanceState(Bundle outState){
        // Stores the values captured in onPause so onCreate can read them back after a
        // re-creation.
        outState.putInt(POSITION, mPositionWhenPaused);
        outState.putBoolean(ISPLAYING, isLastPlaying);
        super.onSaveInstanceState(outState);
    }
	private void startMain(){
		Intent i = new Intent();
		// VIDEO leads to IndexActivity. Any other type, such as VIDEO_IMGS, leads to the image
		// splash with no extra. That screen then defaults to IMGS and goes on to IndexActivity.
		if(type == StartActivity.VIDEO)
		i.setClass(this, IndexActivity.class);
		else 
		i.setClass(this, SplashIndexImgsActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		startMain();

	}
	private long exitTime = 0L;
	private boolean firstBack = true;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the error panel is visible, back is consumed and does nothing.
			if(error_parent.getVisibility() == View.VISIBLE)
				return true;
			// Same double-press exit as the other splash screens: a second press within 2000 ms
			// kills the process.
			if(firstBack)
			{
				Toast.makeText(getApplicationContext(), R.string.exit_app, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
				firstBack = false;
			}
			else
			{
				if ((System.currentTimeMillis() - exitTime) < 2000) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					firstBack=true;
				}
			}
			return true;
		}

		return false ;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogDebugUtil.v("ERROR", what+"="+extra);
		handler.sendEmptyMessage(MSG_ERROR);
		// Returning true marks the error as handled, so VideoView shows no dialog of its own and
		// the completion listener is not called.
		return true;
	}
	
	
}
