/*
 * Shows one image full screen. When IS_QR is set, it draws the IMG_URL text locally as a QR code;
 * otherwise it downloads the image at IMG_URL with AQuery. A failed download shows the loading
 * helper's error view, whose retry calls onLoadFromError and downloads again. The right nav button
 * saves whatever bitmap the view shows as a JPEG in the public Pictures folder.
 */
package com.veldania.mobile_ticket.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.google.zxing.BarcodeFormat;
import com.veldania.caomengrong.R;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.ui.help.QRCodeEncoder;

import java.io.File;
import java.io.FileOutputStream;

public class SingleImageActivity extends AbstractBaseActivity {
	public static final String IMG_URL = "img_url";
	public static final String IS_QR = "IS_QR";
	private AQuery imageLoader;
	private ImageView mImageView;
	private String imgUrl;
	private boolean is_QR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imgUrl = getIntent().getStringExtra(IMG_URL);
		is_QR = getIntent().getBooleanExtra(IS_QR, false);
		// Without a url there is nothing to show, so the screen closes before any layout is set.
		if (TextUtils.isEmpty(imgUrl)) {
			finish();
			return;
		}
		setContentView(R.layout.image_detail);
		String title = getString(R.string.image_detail);
		NaviBarHelper navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.showRight();
		navi.setListener(this);
		mImageView = (ImageView) findViewById(R.id.touchImg);
		loadingHelp.onLoading();
		if (is_QR) {
			try {
				Display display = getWindowManager().getDefaultDisplay();
				// The QR bitmap is sized to the display width.
				int w = display.getWidth();
				QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(w, imgUrl,
						BarcodeFormat.QR_CODE);
				Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
				if (null != bitmap) {
					mImageView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				// An encoding failure only shows a toast; the view stays empty and loading is
				// still dismissed below.
				Toast.makeText(this, R.string.img_load_error, Toast.LENGTH_SHORT)
						.show();
			}
			loadingHelp.dismiss();
		} else {
			imageLoader = new AQuery(this);
			loadOrHistoryData();
		}
	}

	private void loadOrHistoryData() {
		loadingHelp.onLoading();
		// The two true flags turn on AQuery's memory and file caches; because callback is
		// overridden, the success branch sets the bitmap itself.
		imageLoader.id(mImageView).image(imgUrl, true, true, 0,
				0, new BitmapAjaxCallback() {

					@Override
					protected void callback(String url, ImageView iv,
							Bitmap bm, AjaxStatus status) {
						// A non-200 code and a null bitmap both count as failure.
						if (status.getCode() != 200
								|| null == bm) {
							loadingHelp.onError();
						} else {
							loadingHelp.dismiss();
							mImageView.setImageBitmap(bm);
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 切换为上下文退出动画.
		overridePendingTransition(0, R.anim.right_out);
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadOrHistoryData();
	}

	@Override
	public void onRightClick(View v) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File myDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if (!myDir.exists())
				myDir.mkdirs();
			// The file is named by the current time in milliseconds, so repeated saves get
			// distinct names unless they fall in the same millisecond.
			File saveFile = new File(myDir, System.currentTimeMillis() + ".jpg");
			BitmapDrawable drawable = (BitmapDrawable) mImageView
					.getDrawable();
			try {
				// The stream is opened only once there is a picture, and closed after writing.
				Bitmap bitmap = drawable.getBitmap();
				try (FileOutputStream out = new FileOutputStream(saveFile)) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				Toast.makeText(this, R.string.image_save_succ,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.image_save_fail,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// With no mounted external storage, the toast is the only result.
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
	}

}
