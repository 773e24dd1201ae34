/*
 * Settings screen that shows the current cache size, clears the cache after confirmation and opens
 * the about screen. Both dialogs go through the activity's managed dialog calls: showDialog with
 * an id lands in onCreateDialog. The confirm button starts onClearCache, which shows the progress
 * dialog, clears on a worker thread, then returns to the UI thread to refresh the size and dismiss
 * the dialog. Back and the left nav button both leave with the same right_out animation.
 */
package com.veldania.mobile_ticket.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldania.caomengrong.R;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.util.CacheUtil;

public class SettingActivity extends AbstractBaseActivity implements
		View.OnClickListener, NaviBarHelper.OnTopNaviBarClickListener {
	/**
	 * Ids passed to showDialog and dismissDialog; onCreateDialog switches on them.
	 */
	private static final int CLEAR_CACHE_DIALOG = 0;
	private static final int PROGRESS_DIALOG = 1;
	private TextView tv_cacheSize;
	private RelativeLayout clearCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		loadingHelp.dismiss();

		String title = getString(R.string.setting);
		NaviBarHelper navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);
		initView();

	}

	private void initView() {
		clearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
		clearCache.setOnClickListener(this);
		tv_cacheSize = (TextView) findViewById(R.id.tv_cache_size);
		View about = findViewById(R.id.rl_about);
		about.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// The size is refreshed on every resume, so returning from another screen shows the
		// current value.
		tv_cacheSize.setText(CacheUtil.getSize());
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_clear_cache:
			showDialog(CLEAR_CACHE_DIALOG);
			break;
		case R.id.rl_about:
			Intent mIntent = new Intent(this, AboutActivity.class);
			IntentHelper.startActivityWithAnim(this, mIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case CLEAR_CACHE_DIALOG:
			// Confirm runs onClearCache; cancel just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					// 提示框图标
					.setTitle(R.string.clear_cache_prompt)
					// 提示框标题
					.setMessage(R.string.clear_cache_warning)
					// 提示内容
					.setPositiveButton(R.string.clear_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int which) {

									onClearCache(dialogInterface, which);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface,
										int which) {

									dialogInterface.dismiss();
								}
							});
			dialog = builder.create();
			break;
		case PROGRESS_DIALOG:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(R.string.clear_cache_waiting));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			break;
		default:
			// Unknown ids fall back to the platform default.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 切换为上下文退出动画.
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onLeftClick(View v) {
		// The transition is set right after finish so that the exit uses right_out.
		finish();
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {

	}

	public void onClearCache(DialogInterface dialog, int which) {

		showDialog(PROGRESS_DIALOG);
		// Cleared off the UI thread, so the progress dialog shows while the files go.
		new Thread(new Runnable() {

			@Override
			public void run() {
				CacheUtil.clear();
				// Views may only be touched on the UI thread, so the result is posted back there
				// after clearing.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A screen closed meanwhile has no dialog left to dismiss.
						if (isFinishing()) {
							return;
						}
						// Reads the size again now that the files are gone.
						tv_cacheSize.setText(CacheUtil.getSize());
						Toast.makeText(getApplicationContext(), R.string.pref_clear_succ,
								Toast.LENGTH_LONG).show();
						dismissDialog(PROGRESS_DIALOG);
					}
				});
			}
		}).start();
	}

}
