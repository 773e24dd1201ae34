/*
 * Opening screen that shows a common splash layout for 2000 ms. It reads the start type from the
 * integer resource start_type and then opens the video or image splash, passing the type along as
 * an extra. It also holds the type codes, preference keys, folder names and limits used by both
 * splash activities.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.veldania.caomengrong.R;

/**
 * 启动时的界面 Activity
 * 
 */
public class StartActivity extends Activity {
	/**
	 * Type codes: VIDEO_IMGS plays the video, then shows the images. IMGS_VIDEO shows the images,
	 * then plays the video. Each follow-up screen receives no extra and so goes on to
	 * IndexActivity.
	 */
	public static final int VIDEO = 1;
	public static final int IMGS = 0;
	public static final int VIDEO_IMGS = 2;
	public static final int IMGS_VIDEO = 3;
	private int type;
	public static final String KEY = "type";
	public static final String INDEX_IMGS_PREF = "index_imgs_";
	public static final String INDEX_IMGS = "index_imgs";
	public static final String INDEX_IMGS_CACHEDIR = "index_imgs_cache";
	public static final String INDEX_IMGS_RECDIR = "index_imgs_recdir";
	/**
	 * Initial capacity for the image splash's page list.
	 */
	public static final int INDEX_IMGS_MAX = 6;
	public static final float IMG_HEIGHT = 0.7f;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Intent i = new Intent();
			// VIDEO and VIDEO_IMGS start with the video screen, and IMGS and IMGS_VIDEO start with
			// the images. Both receive the type under KEY.
			switch (type) {
			case VIDEO:
			case VIDEO_IMGS:
				i.setClass(StartActivity.this, SplashVideoActivity.class);
				break;
			case IMGS:
			case IMGS_VIDEO:
				i.setClass(StartActivity.this, SplashIndexImgsActivity.class);
				break;
			}
			i.putExtra(KEY, type);
			startActivity(i);
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_common);
		type = getResources().getInteger(R.integer.start_type);
		// A single delayed message, what 0, fires after 2000 ms. The handler ignores the message
		// code.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	private long exitTime = 0L;
	private boolean firstBack = true;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The first back press shows a toast. A second press within 2000 ms finishes and kills the
		// process, and a slower one only resets the flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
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
}
