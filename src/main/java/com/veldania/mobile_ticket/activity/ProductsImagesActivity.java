/*
 * Full-screen swipeable gallery of one product's images: it rebuilds the product from the JSON
 * extra and opens the pager at the passed index. Its right nav button saves the page on screen as
 * a JPEG in the public Pictures folder. Any failure while parsing or building the pager closes the
 * screen.
 */
package com.veldania.mobile_ticket.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.veldania.adapter.ImagesPagerAdapter;
import com.veldania.caomengrong.R;
import com.veldania.model.Pair;
import com.veldania.model.Product;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

import ru.truba.touchgallery.TouchView.GalleryViewPager;

public class ProductsImagesActivity extends AbstractBaseActivity {
	public static final String IMG_URLS = "img_url";
	public static final String CURRENT_POSITION = "position";
	private int initPosition;
	private GalleryViewPager pager_imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String prodStr = getIntent().getStringExtra(IMG_URLS);
		// Defaults to the first image when no position is given.
		initPosition = getIntent().getIntExtra(CURRENT_POSITION, 0);
		Product product = null;
		try {
			JSONObject jsonObject = new JSONObject(prodStr);
			product = Product.newInstanceWithStr(jsonObject);
			List<Pair> data = product.getInfoImgs();

			// The layout and nav bar are set up only after the JSON has parsed, so a bad extra
			// finishes the screen before any content shows.
			setContentView(R.layout.products_imgs);
			loadingHelp.onLoading();
			String title = getString(R.string.image_detail);
			NaviBarHelper navi = new NaviBarHelper(this, title);
			navi.showLeft();
			navi.showRight();
			navi.setListener(this);

			pager_imgs = (GalleryViewPager) findViewById(R.id.pager_imgs);
			ImagesPagerAdapter pagerAdapter = new ImagesPagerAdapter(this, data);
			pager_imgs.setAdapter(pagerAdapter);
			// The index is the one the detail screen stored on the tapped image.
			pager_imgs.setCurrentItem(initPosition);
			loadingHelp.dismiss();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 切换为上下文退出动画.
		overridePendingTransition(0, R.anim.right_out);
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
			// Takes the picture from the page the gallery currently shows.
			BitmapDrawable drawable = (BitmapDrawable) pager_imgs.mCurrentView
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
			// With no mounted external storage, nothing is written.
			Toast.makeText(this, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {

	}

}
