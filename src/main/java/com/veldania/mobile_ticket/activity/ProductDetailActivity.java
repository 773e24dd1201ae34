/*
 * Shows one product's detail screen: it builds the request from the id extra, loads the product
 * JSON through AQueryHelper, and on a success code fills an endlessly scrolling image pager with
 * page dots, an attribute list, an HTML description and a title. The pager adapter pads the image
 * list with a copy of the last image in front and a copy of the first image at the end. The page
 * listener maps each page back to a dot and jumps silently from a copy to its real page. Tapping
 * an image opens ProductsImagesActivity with the saved raw JSON and that image's real index.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.adapter.CommonBaseAdapter;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.model.Pair;
import com.veldania.model.Product;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.ExpandLinearLayout;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.NaviBarHelper;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductDetailActivity extends AbstractBaseActivity implements
		View.OnClickListener, ILoadData {
	public static final String ID = "id";
	private String id;
	private AQuery aQuery;
	private String url;
	public static final int INTERVAL = 5000;
	private ViewPager prod_imgs;
	private LinearLayout point_linear;
	private TextView pd_title;
	private WebView web_desc;
	private ImgsAdapter adapter;
	private ExpandLinearLayout prod_infos;
	private int infoMinHeight;
	private LayoutInflater mInflate;
	/**
	 * Raw JSON text of the last successful load, kept so the image viewer can rebuild the same
	 * product.
	 */
	private String productJSON;
	private float scale;
	private int imgHeight;
	private View pagerParent;
	private Product product;
	/**
	 * Index of the dot currently drawn as selected; changePointView moves the highlight from here.
	 */
	private int pointPosition;
	/**
	 * Number of real images; when it is above one, the adapter holds this plus two wrap copies.
	 */
	private int pointSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_info);
		mInflate = LayoutInflater.from(this);
		scale = getResources().getDisplayMetrics().density;
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		// Visible window height less the navigation bar and the status bar, plus one pixel.
		infoMinHeight = (int) (outRect.height() - getResources().getDimension(
				R.dimen.navi_top_height) - getStatusBarHeight()) + 1;
		// The pager height is the visible width times the StartActivity.IMG_HEIGHT ratio, so it
		// scales with the screen.
		imgHeight = (int) (outRect.width() * StartActivity.IMG_HEIGHT);
		prod_infos = (ExpandLinearLayout) findViewById(R.id.prod_infos);
		pd_title = (TextView) findViewById(R.id.pd_title);
		web_desc = (WebView) findViewById(R.id.web_desc);
		web_desc.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				Intent mIntent = Intent.createChooser(i, "");
				IntentHelper.startActivityWithAnim(ProductDetailActivity.this,
						mIntent);
				LogDebugUtil.v("DETAIL", url);
				return true;
			}

		});
		pagerParent = findViewById(R.id.rl_pager_parent);
		ViewGroup.LayoutParams params = pagerParent.getLayoutParams();
		params.height = imgHeight;
		pagerParent.setLayoutParams(params);

		point_linear = (LinearLayout) findViewById(R.id.point_linear);
		adapter = new ImgsAdapter();
		prod_imgs = (ViewPager) findViewById(R.id.prod_imgs);
		prod_imgs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int current) {
				// The first and last pages are copies used for endless scrolling
				if (pointSize != 1) {
					// Example with 3 images, pages [C,A,B,C,A]: pages 0 and 3 both show C and
					// light dot 2, page 4 shows A and lights dot 0, and pages 1 and 2 light dots 0
					// and 1.
					if (current == 0 || current == pointSize) {
						changePointView(pointSize - 1);
					} else if (current == pointSize + 1) {
						changePointView(0);
					} else {
						changePointView(current - 1);
					}
					// On reaching a copy at either end, it jumps without animation and after 100
					// ms to the real page with the same image: page 0 goes to count-2 and the last
					// page goes to 1, so scrolling can continue in that direction.
					if (current == 0 || current == adapter.getCount() - 1) {
						prod_imgs.postDelayed(new Runnable() {
							@Override
							public void run() {

								if (current == 0) {
									prod_imgs.setCurrentItem(
											adapter.getCount() - 2, false);
								} else if (current == adapter.getCount() - 1) {
									prod_imgs.setCurrentItem(1, false);
								}
							}
						}, 100);

					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		String title = getString(R.string.prod_detail);
		NaviBarHelper navi = new NaviBarHelper(this, title);
		navi.showLeft();
		navi.setListener(this);
		id = getIntent().getStringExtra(ID);
		// The id is required; an empty one closes the screen.
		if (TextUtils.isEmpty(id))
			finish();
		url = "http://www.shop.example/np/mobile?t=detail&app=s&fmt=json&id=" + id;
		aQuery = new AQuery(this);
		loadOrHistoryData();
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status_bar_height dimension by name and returns 0 when that
		// resource is absent.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void loadOrHistoryData() {
		loadingHelp.onLoading();
		AQueryHelper.loadOrHistoryData(aQuery, url, this, false);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cache,
			AjaxStatus status) {
		// Any HTTP code other than 200 shows the error state, whose retry comes back through
		// onLoadFromError.
		if (status.getCode() != 200) {
			loadingHelp.onError();
			return;
		}
		try {
			// The body is read back from the cache file the loader hands over.
			String json = FileUtils.readDataFromFile(cache);
			JSONObject jsonObject = new JSONObject(json);
			String errorCode = jsonObject.getString("errorCode");
			// An errorCode of "1" marks success; any other code, a missing key or bad JSON all end
			// in the news_delete tip without progress.
			if ("1".equals(errorCode)) {
				product = Product.newInstanceWithStr(jsonObject);
				productJSON = json;
				refreshUI();
				loadingHelp.dismiss();
				return;
			} else {
				loadingHelp.showOtherTipNoProgress(R.string.news_delete);
				return;
			}
		} catch (Exception e) {
			LogDebugUtil.v("JSON", e.getMessage());
			loadingHelp.showOtherTipNoProgress(R.string.news_delete);
		}
	}

	/**
	 * Pager adapter for the endless strip; each page view is inflated on first use and cached in
	 * views under its page index.
	 */
	public class ImgsAdapter extends PagerAdapter {
		List<Pair> data = new ArrayList<Pair>();
		List<View> views = new ArrayList<View>();

		@Override
		public int getCount() {
			return data.size();
		}

		public void setDatas(List<Pair> list) {
			data.clear();
			views.clear();
			// Two or more images become n+2 pages (last, all images, first), so [A,B,C] gives
			// [C,A,B,C,A]. One image gives a single page, and an empty or null list gives none.
			if ((null != list) && (list.size() > 1)) {
				Pair first = list.get(0);
				Pair end = list.get(list.size() - 1);
				data.add(end);
				views.add(null);
				for (int i = 0; i < list.size(); i++) {
					data.add(list.get(i));
					views.add(null);
				}
				data.add(first);
				views.add(null);
			} else if ((null != list) && (list.size() == 1)) {
				data.add(list.get(0));
				views.add(null);
			}
			notifyDataSetChanged();
		}

		/**
		 * Maps a page to its real image index: page 0 is the copy of the last image (size-3, which
		 * is n-1), the last page is the copy of the first (0), and other pages shift down by one.
		 * With [C,A,B,C,A], page 0 gives 2, page 4 gives 0 and page 2 gives 1.
		 */
		public int getImagePosition(int position) {
			int p = 0;
			if (data.size() > 1) {
				if (position == 0) {
					p = data.size() - 3;
				} else if (position == data.size() - 1) {
					p = 0;
				} else {
					p = position - 1;
				}
			}
			return p;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Pair prod = data.get(position);

			// Reusing the cached view avoids inflating again when a page returns; destroyItem only
			// detaches it.
			View convertView = views.get(position);
			if (null == convertView) {
				convertView = mInflate.inflate(R.layout.image_simple,
						container, false);
				views.set(position, convertView);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.splash_img);
			if (!TextUtils.isEmpty(prod.first)) {
				aQuery.id(iv).image(prod.first, true, true);
			}
			iv.setOnClickListener(ProductDetailActivity.this);
			// The tag carries the real image index that onClick forwards to the viewer.
			iv.setTag(getImagePosition(position));
			container.addView(convertView);
			return convertView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

	}

	/**
	 * 刷新主界面内容
	 */
	protected void refreshUI() {
		// Nothing is shown until a product has parsed.
		if (null == product)
			return;

		List<Pair> imgs = product.getInfoImgs();
		if (imgs.size() <= 0) {
			pagerParent.setVisibility(View.GONE);
		} else {
			// One dot is added per real image, and the first is drawn as current to match page 1
			// below.
			pointSize = imgs.size();
			if (imgs.size() == 1) {
				point_linear.setVisibility(View.GONE);
			} else {
				point_linear.removeAllViews();
				for (int i = 0; i < pointSize; i++) {
					ImageView pointView = new ImageView(this);
					if (i == 0) {
						pointView
								.setBackgroundResource(R.drawable.feature_point_cur);
					} else {
						pointView
								.setBackgroundResource(R.drawable.feature_point);
					}
					point_linear.addView(pointView);
				}
			}
			adapter.setDatas(imgs);
			prod_imgs.setAdapter(adapter);
			// Page 1 is the first real image because page 0 is the wrap copy; pointPosition resets
			// to the first dot to match.
			prod_imgs.setCurrentItem(1, false);
			pointPosition = 0;
		}

		// Attribute rows are rebuilt from scratch on each refresh, using a fresh adapter.
		prod_infos.removeAllViews();
		List<Pair> infoAttrs = product.getInfoAttrs();
		ProductsInfoAdapter infoAdapter = new ProductsInfoAdapter();
		infoAdapter.setDatas(infoAttrs);
		prod_infos.setAdapter(infoAdapter);
		if (!TextUtils.isEmpty(product.desc)) {
			web_desc.setVisibility(View.VISIBLE);
			web_desc.loadDataWithBaseURL(null, rebuildHtml(product.desc),
					"text/html", "UTF-8", null);
		} else {
			web_desc.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(product.title)) {
			pd_title.setVisibility(View.VISIBLE);
			pd_title.setText(product.title);
		} else {
			pd_title.setVisibility(View.GONE);
		}
	}

	public String rebuildHtml(String desc) {
		// Substitutes the description for every %content% placeholder in the PRODUCTS_DESC
		// template.
		String html = UrlConfig.PRODUCTS_DESC;
		html = html.replace("%content%", desc);
		return html;
	}

	@Override
	public void onClick(View v) {
		// Only ImageViews, the pager pages, carry the Integer tag read below.
		if (v instanceof ImageView) {
			int currP = (Integer) v.getTag();
			Intent intent = new Intent(ProductDetailActivity.this,
					ProductsImagesActivity.class);
			intent.putExtra(ProductsImagesActivity.IMG_URLS, productJSON);
			intent.putExtra(ProductsImagesActivity.CURRENT_POSITION, currP);
			IntentHelper.startActivityWithAnim(this, intent);
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadingHelp.onLoading();
		loadOrHistoryData();
	}

	/**
	 * Moves the highlight from pointPosition to cur, but only when both dots exist and cur
	 * differs, so pointPosition only ever moves to an existing dot.
	 */
	public void changePointView(int cur) {
		View view = point_linear.getChildAt(pointPosition);
		View curView = point_linear.getChildAt(cur);
		if (null != view && null != curView && pointPosition != cur) {
			view.setBackgroundResource(R.drawable.feature_point);
			curView.setBackgroundResource(R.drawable.feature_point_cur);
			pointPosition = cur;
		}
	}

	public class ProductsInfoAdapter extends CommonBaseAdapter<Pair> {

		public ProductsInfoAdapter() {
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is built on each call but kept only when a row is inflated; recycled
			// rows use the holder stored in their tag.
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.product_infos_item,
						parent, false);

				holder.tv_desc = (TextView) convertView
						.findViewById(R.id.tv_product_des);
				holder.tv_value = (TextView) convertView
						.findViewById(R.id.tv_product_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Pair pair = getItem(position);
			holder.tv_desc.setText(pair.first);
			holder.tv_value.setText(pair.second);

			return convertView;
		}

	}

	public class ViewHolder {
		public TextView tv_desc;
		public TextView tv_value;
	}
}
