/*
 * Base for activities whose layout is placed inside a shared scrolling shell. setContentView
 * inflates the given layout into the shell's mcontent frame and builds a LoadingHelp over the
 * shell's load_root view. mInflater and loadingHelp stay null until a subclass calls
 * setContentView.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.veldania.caomengrong.R;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;

/**
 * 用来写将标题加进去生成一个完整的layout试图 客户端得到的是一个去除掉标题绑定好的完整view
 * 
 */
public abstract class AbstractBaseActivity extends Activity implements
		NaviBarHelper.OnTopNaviBarClickListener, LoadingHelp.LoadingClickListener {

	protected LayoutInflater mInflater;
	protected LoadingHelp loadingHelp;

	/** 设置布局文件，传入布局文件资源id */
	@Override
	public void setContentView(int layoutResID) {
		// The subclass layout is never set directly; it is attached as a child of the mcontent
		// frame.
		super.setContentView(R.layout.abs_content_scroll);
		// init
		mInflater = LayoutInflater.from(this);

		FrameLayout mContentView = (FrameLayout) findViewById(R.id.mcontent);
		mInflater.inflate(layoutResID, mContentView, true);
		// 获取加载层
		View lhroot = findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);
	}

	@Override
	public void onBackPressed() {
		// When this activity is hosted inside another one, the parent handles back and no exit
		// animation is set here.
		Activity parent = getParent();
		if (parent != null)
			parent.onBackPressed();
		else {
			super.onBackPressed();
			overridePendingTransition(0,R.anim.right_out);
		}
	}

	@Override
	public void onLeftClick(View v) {
		finish();
		overridePendingTransition(0,R.anim.right_out);
	}

	@Override
	public void onRightClick(View v) {

	}
}
