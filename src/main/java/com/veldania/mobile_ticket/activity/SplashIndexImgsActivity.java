/*
 * Shows a swipeable set of splash images, then opens the next screen. It builds the pages in
 * onCreate from a JSON list saved in the default shared preferences. For each entry it checks a
 * cached image file against a version stored in preferences. It moves outdated files to a backup
 * folder and falls back to that backup or to bundled drawables named index_0 to index_4. The
 * adapter builds each page on demand, a row of dots follows the selected page, and the skip button
 * or a far enough right-to-left fling on the last page leaves. The next screen is chosen by the
 * type extra.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veldania.caomengrong.R;
import com.veldania.model.IndexData_Img;
import com.veldania.model.IndicatorPair;
import com.veldania.util.ImageUtil;
import com.veldania.util.LogDebugUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 启动时的界面 Activity
 * 
 */
public class SplashIndexImgsActivity extends Activity implements View.OnClickListener {

	private LayoutInflater mInflate;
	private ViewPager splash_pager;
	private int lastPoint;
	private LinearLayout splash_point_linear;
	public static List<Integer> defImgs = new ArrayList<Integer>();
	private int maxNumOfPixels;
	private GestureDetector detector;
	private int flingWidth;
	private int type;
	private File imgsCache;
	private File imgsRecCache;
	public final static String IMG_SUF =".jpg";
	/**
	 * Reads the drawable ids by reflection. A missing name adds nothing, so a list index equals
	 * the name's suffix only while every lower name exists.
	 */
	private void initDefImgs()
	{
		// the list is static, so refill it instead of appending on every creation
		defImgs.clear();
		Class<R.drawable> drawableClz = R.drawable.class;
		for(int i=0;i<5;i++)
		{
		    String field = "index_"+i;
		    try {
		        Field f = drawableClz.getDeclaredField(field);
                Integer v = f.getInt(null);
                // Ids that are not positive are stored as -1, because later code counts only
                // values above 0 as a real drawable.
                defImgs.add((v>0?v:-1));
            } catch (NoSuchFieldException e) {
            }
            catch(Exception e)
            {
            	Log.e("emotion",e.getMessage(),e);
            }
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		initDefImgs();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		// Screen area in pixels, for example 1080 x 1920 = 2,073,600. It is passed to
		// ImageUtil.getSmallBitmap for every page image.
		maxNumOfPixels = width * height;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_index_imgs);
		// With no extra the type is IMGS. onClick uses it to pick the screen that follows.
		type = getIntent().getIntExtra(StartActivity.KEY, StartActivity.IMGS);
		// Both folders sit in the app's internal files dir: one for current downloads and one for
		// backed-up older copies, each named by 0-based position plus IMG_SUF.
		imgsCache = new File(getFilesDir(),StartActivity.INDEX_IMGS_CACHEDIR);
		imgsRecCache = new File(getFilesDir(),StartActivity.INDEX_IMGS_RECDIR);
		mInflate = LayoutInflater.from(this);
		flingWidth = getFlingWidth();
		detector = new GestureDetector(new GuideViewTouch());
		View iv_skip = findViewById(R.id.iv_skip);
		iv_skip.setOnClickListener(this);
		splash_point_linear = (LinearLayout) findViewById(R.id.splash_point_linear);

		
		SplashPagerAdapter adapter = new SplashPagerAdapter();
		splash_pager = (ViewPager) findViewById(R.id.splash_pager);
		// Assumes splash_point_linear has one child per page. The dots are added further down,
		// after the page list is built.
		splash_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (lastPoint != position) {
					splash_point_linear.getChildAt(lastPoint)
							.setBackgroundResource(R.drawable.feature_point);
					splash_point_linear.getChildAt(position)
							.setBackgroundResource(R.drawable.feature_point_cur);
				}
				lastPoint = position;

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The adapter starts empty and gets its pages through setData once the list is known.
		splash_pager.setAdapter(adapter);
		List<IndicatorPair> indicators= new ArrayList<IndicatorPair>(StartActivity.INDEX_IMGS_MAX);//最多6个
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// With no saved JSON, or an empty one, only the bundled drawables are used (else branch).
		String oldJson = prefs.getString(StartActivity.INDEX_IMGS, null);
		if(!TextUtils.isEmpty(oldJson))
		{
			try {
				JSONArray oldImgs = new JSONArray(oldJson);
				for(int i=0;i<oldImgs.length();i++)
				{
					try
					{
						IndexData_Img oldImg = IndexData_Img.newInstance(oldImgs.getJSONObject(i));
						// Converts the 1-based pos to a 0-based index: "1" becomes 0 and maps to
						// file "0.jpg". A non-numeric pos throws and the catch below skips the
						// entry.
						int pos = Integer.parseInt(oldImg.pos)-1;
						String img_cache = pos+IMG_SUF;
						// Entries with no url are skipped, even when a bundled drawable exists for
						// that position.
						if(TextUtils.isEmpty(oldImg.url))
						{
							continue;
						}
						File cache = new File(imgsCache,img_cache);
						if(cache.exists())
						{	String oldVer = prefs.getString(StartActivity.INDEX_IMGS_PREF+pos, "");
							String ver =oldImg.ver;
							// The decode only checks that the file is a readable image. The bitmap
							// is recycled right away in every branch that gets one.
							Bitmap origPhoto = BitmapFactory.decodeFile(cache.getAbsolutePath());
							// Same non-empty version: the file is kept if it decodes. Otherwise
							// both the file and its stored version are dropped.
							if(!TextUtils.isEmpty(ver)&&ver.equals(oldVer))
							{
								if(origPhoto == null)
								{
									editor.remove(StartActivity.INDEX_IMGS_PREF+pos);
									editor.commit();
									cache.delete();
								}
								else{
									LogDebugUtil.v("RECT","下载成功"+pos);
									origPhoto.recycle();
								}
							}
							else if(origPhoto == null)
							{
								editor.remove(StartActivity.INDEX_IMGS_PREF+pos);
								editor.commit();
								cache.delete();
							}
							else
							{
								origPhoto.recycle();
								editor.remove(StartActivity.INDEX_IMGS_PREF+pos);
								editor.commit();
								File oldRecFile = new File(imgsRecCache,img_cache);
								if(oldRecFile.exists())
								{
									oldRecFile.delete();
								}
								if(cache.renameTo(oldRecFile))
								{
									LogDebugUtil.v("RECT",pos+"引导图文件备份成功="+oldRecFile.getAbsolutePath());
								}
								cache.delete();
							}
						}
						// With no current file (never there, or just removed or moved), cache
						// switches to the backup copy. A backup that does not decode is deleted.
						if(!cache.exists())
						{
							cache = new File(imgsRecCache,img_cache);
							Bitmap origPhoto = BitmapFactory.decodeFile(cache.getAbsolutePath());
							if(origPhoto == null)
							{
								cache.delete();
							}
							else
								origPhoto.recycle();
						}
						// A pos of 0 or less gives a negative index, so get throws and the entry
						// is skipped by the catch.
						boolean hasDef = (pos>=defImgs.size()?false:(defImgs.get(pos)>0));
						boolean hasCache = cache.exists();
						if(hasCache||hasDef)
						{
							// Each page carries a drawable id or -1, and a file or null. The
							// enclosing check ensures at least one is set.
							indicators.add(new IndicatorPair((hasDef?defImgs.get(pos):-1), pos, (hasCache?cache:null)));
						}
					}
					catch(Exception e)
					{
						LogDebugUtil.e("JSON","引导图更换异常--"+i);
					}
				}
			} catch (JSONException e) {
				// Malformed JSON leaves the list empty, so the screen is left at once below.
				LogDebugUtil.v("JSON","引导图解析异常");
			}
		}
		else 
		{
			// Without saved data, each existing bundled drawable becomes one page at its own
			// index.
			for(int i=0;i<defImgs.size();i++)
			{
				if(defImgs.get(i)>0)
				{
					indicators.add(new IndicatorPair(defImgs.get(i), i,null));
				}
			}
		}
		// One dot per page, with the first marked current to match page 0.
		if (indicators.size() > 0) {
			for (int i = 0; i < indicators.size(); i++) {
				ImageView pointView = new ImageView(this);
				if (i == 0)
					pointView.setBackgroundResource(R.drawable.feature_point_cur);
				else
					pointView.setBackgroundResource(R.drawable.feature_point);
				splash_point_linear.addView(pointView);
			}
			adapter.setData(indicators);
			splash_pager.setCurrentItem(0);
			lastPoint = 0;
		} else {
			// Nothing to show: onClick ignores its argument, so null is passed to move straight
			// on.
			onClick(null);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 在这一层拦截，自己处理滑动，不让系统自行滚动
		if (detector.onTouchEvent(ev)) {
			// Only a fling that leaves the screen makes the detector return true. The event is
			// then cancelled so the pager drops the gesture.
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private class GuideViewTouch extends GestureDetector.SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isSlide = false;
			// Acts only on the last page, and only for a mostly horizontal fling of at least
			// flingWidth. A right-to-left fling leaves the splash; a left-to-right one is
			// passed on so the pager can go back.
			if (splash_pager.getCurrentItem() == splash_pager.getAdapter()
					.getCount() - 1
					&& Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
							- e2.getY())
					&& (e1.getX() - e2.getX() <= -flingWidth || e1.getX()
							- e2.getX() >= flingWidth)) {
				// Example: width 1080 gives flingWidth 360, and a swipe from x 900 to x 400 gives
				// 500, which is at least 360, so the screen is left.
				if (e1.getX() - e2.getX() >= flingWidth) {
					isSlide = true;
					SplashIndexImgsActivity.this.onClick(null);
				}
			}
			// Returning false lets dispatchTouchEvent pass the event on unchanged.
			return isSlide;
		}
	}

	public class SplashPagerAdapter extends PagerAdapter {
		private List<IndicatorPair> indicators = new ArrayList<IndicatorPair>();

		public void setData(List<IndicatorPair> data) {
			// The adapter keeps the caller's list reference rather than building its own.
			this.indicators = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return indicators.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page's root view is also the key object returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View root = mInflate.inflate(R.layout.image_splash, container,false);
			IndicatorPair indicatorPair = indicators.get(position);
			ImageView iv = (ImageView) root.findViewById(R.id.splash_img);
			// The cached file is tried first. The bundled drawable is used only when the view
			// still has no drawable, for example when imgCache is null.
			if(indicatorPair.imgCache!=null)
			{
				LogDebugUtil.v("RECT",indicatorPair.pos+"文件加载===="+indicatorPair.imgCache);
				iv.setImageBitmap(ImageUtil.getSmallBitmap(indicatorPair.imgCache.getAbsolutePath(), maxNumOfPixels));
			}
			if(iv.getDrawable()==null&&indicatorPair.bg!=-1)
				iv.setImageBitmap(ImageUtil.getSmallBitmap(getResources(), indicatorPair.bg, maxNumOfPixels));
			container.addView(root);
			return root;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position,
				Object viewObj) {
			View root = (View) viewObj;
			ImageView iv = (ImageView) root.findViewById(R.id.splash_img);
			// The bitmap is detached before the page is removed, and System.gc then requests a
			// collection.
			iv.setImageBitmap(null);
			collection.removeView(root);
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {

		// type IMGS leads to IndexActivity. Any other value leads to the video splash, for example
		// IMGS_VIDEO (3), which plays the video after the images.
		Intent i = new Intent();
		if (type==StartActivity.IMGS)
	    	i.setClass(this, IndexActivity.class);
	    else
	    	i.setClass(this,SplashVideoActivity.class);
		finish();
		startActivity(i);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	private int getFlingWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A third of the screen width, for example 720 gives 240 pixels.
		return dm.widthPixels / 3;
	}
	private long exitTime = 0L;
	private boolean firstBack = true;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The first back press shows a toast and records the time. A second press within 2000 ms
		// finishes and kills the process. A later press only resets the flag, so the press after
		// it shows the toast again. Returning true keeps the default back action from running.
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
