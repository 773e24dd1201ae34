/*
 * Builds the home screen: an auto-flipping image slider with position points, a company synopsis,
 * and product and news lists, all filled from one index request. onActivityCreated starts the
 * first load, and onloadOrHistoryDataCallback parses the cached response, fills each section and
 * hides any section that has no data. The isIdle flag is shared between the load call, its
 * callback and the error retry, so a new request can start only after the previous callback has
 * run. The slider, the points and the flip Handler share pointSize and pointPosition, which
 * inflateTopFlip resets on every refill.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.veldania.adapter.CommonBaseAdapter;
import com.veldania.caomengrong.R;
import com.veldania.config.UrlConfig;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.NewsDetailActivity;
import com.veldania.mobile_ticket.activity.ProductDetailActivity;
import com.veldania.mobile_ticket.activity.StartActivity;
import com.veldania.model.IndexData_Company;
import com.veldania.model.IndexData_News;
import com.veldania.model.IndexData_Products;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.service.IndexImgsService;
import com.veldania.ui.CharTextView;
import com.veldania.ui.ExpandLinearLayout;
import com.veldania.ui.IndexViewPager;
import com.veldania.ui.TextWrapImageView;
import com.veldania.ui.VerticalScrollView;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ViewHolder;
import com.veldania.util.FileUtils;
import com.veldania.util.LogDebugUtil;
import com.veldania.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment implements LoadingHelp.LoadingClickListener, ILoadData {

	public static final String TAG = "IndexFragment";
	/**
	 * Delay in milliseconds between automatic slider flips, and also the pause after a manual
	 * swipe settles before auto-flipping resumes.
	 */
	protected static final int INTERVAL = 3000;

	private LayoutInflater mInflate;
	private Context mContext;

	private LoadingHelp loadingHelp;
	private LinearLayout point_linear;
	private View rl_parent;
	private ExpandLinearLayout lv_dynamicProducts;
	private ExpandLinearLayout lv_dynamicNews;
	private TextWrapImageView view_company;
	private FlipAdapter mFlipAdapter;
	private IndexViewPager mViewPager;
	private VerticalScrollView mPullToRefreshScrollView;
	private IndexProductsAdapter dynamicProductsAdapter;
	private IndexNewsAdapter dynamicNewsAdapter;

	private AQuery aquery;
	private SlidingMenu slidingMenu;
	private boolean isIdle;
	private View parent_prods;

	private View parent_news;

	public IndexFragment() {
		super();
	}

	/**
	 * The menu passed here is handed to the scroll view and the slider in onActivityCreated; with
	 * the no-argument constructor the field stays null.
	 */
	public IndexFragment(SlidingMenu sm) {
		super();
		slidingMenu = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflate = inflater;
		mContext = inflater.getContext();
		aquery = new AQuery(mContext);
		// The init calls below need mInflate, mContext and aquery to be set first, because the
		// adapters they create inflate rows and load images through them.
		View root = inflater.inflate(R.layout.index_frag, container, false);
		mPullToRefreshScrollView = (VerticalScrollView) root.findViewById(R.id.pull_refresh_scrollview);
		View lhroot = root.findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, IndexFragment.this);
		initTopFlip(root);
		initCompany(root);
		initProduct(root);
		initNews(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPullToRefreshScrollView.setSlidingIntercept(slidingMenu);
		mViewPager.setSlidingIntercept(slidingMenu);
		// isIdle gates loadOrHistoryData so that only one request runs at a time. The callback
		// sets it back to true when it finishes.
		isIdle = true;
		loadOrHistoryData();
	}

	@Override
	public void loadOrHistoryData() {
		// A call made while a request is running is dropped, not queued.
		if (isIdle) {
			isIdle = false;
			// The full-screen loading view appears only while no products are shown, so a reload
			// over existing content does not cover it.
			if (dynamicProductsAdapter.getCount() <= 0) {
				loadingHelp.onLoading();
			}
			AQueryHelper.loadOrHistoryData(aquery, UrlConfig.INDEX_URL, IndexFragment.this, false);
		}

	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
		// Any status code other than 200 shows the error view, and the previous content stays in
		// place.
		if (status.getCode() != 200) {
			loadingHelp.onError();
		} else {
			loadingHelp.dismiss();
			try {
				// The response is read back from the cache file rather than from memory, so the
				// same path serves both fresh and stored data.
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root = new JSONObject(dataStr);
				JSONObject data = root.getJSONObject("data");

				List<IndexData_Products> products = new ArrayList<IndexData_Products>();
				// Each section is parsed in its own try block, so a missing or malformed key hides
				// only that section. A JSONException from the root object or from "data" reaches
				// the outer catch and shows the error view.
				try {
					JSONArray productsJson = data.getJSONArray("products");
					for (int i = 0; i < productsJson.length(); i++) {
						IndexData_Products products_i = IndexData_Products.newInstance(productsJson.getJSONObject(i));
						products.add(products_i);
					}
				} catch (Exception e) {
					LogDebugUtil.v("JSON", e.toString());
				}
				if (products.size() > 0) {
					parent_prods.setVisibility(View.VISIBLE);
					inflateProduct(products);
				} else {
					parent_prods.setVisibility(View.GONE);
				}

				List<IndexData_News> news = new ArrayList<IndexData_News>();
				try {
					JSONArray newsJson = data.getJSONArray("news");
					for (int i = 0; i < newsJson.length(); i++) {
						IndexData_News news_i = IndexData_News.newInstance(newsJson.getJSONObject(i));
						news.add(news_i);
					}
				} catch (Exception e) {
					LogDebugUtil.v("JSON", e.toString());
				}

				if (news.size() > 0) {
					parent_news.setVisibility(View.VISIBLE);
					inflateNews(news);
				} else {
					parent_news.setVisibility(View.GONE);
				}

				List<IndexData_Products> pagerImgs = new ArrayList<IndexData_Products>();
				try {
					JSONArray pagerImgsJson = data.getJSONArray("sliderImgs");
					for (int i = 0; i < pagerImgsJson.length(); i++) {
						IndexData_Products products_i = IndexData_Products.newInstance(pagerImgsJson.getJSONObject(i));
						pagerImgs.add(products_i);
					}
				} catch (Exception e) {
					LogDebugUtil.v("JSON", e.toString());
				}

				if (pagerImgs.size() > 0) {
					rl_parent.setVisibility(View.VISIBLE);
					inflateTopFlip(pagerImgs);
				} else {
					rl_parent.setVisibility(View.GONE);
				}

				// The raw "img" array goes to IndexImgsService as a JSON string; if the key is
				// missing, the service is not started.
				try {
					JSONArray pagerImgsJson = data.getJSONArray("img");
					Intent service = new Intent(mContext, IndexImgsService.class);
					service.putExtra(StartActivity.INDEX_IMGS, pagerImgsJson.toString());
					mContext.startService(service);
				} catch (Exception e) {
					LogDebugUtil.v("JSON", e.toString());
				}

				IndexData_Company item = null;
				// If the company object is missing or fails to parse, the synopsis block is hidden
				// instead of showing stale text.
				try {
					item = IndexData_Company.newInstance(data.getJSONObject("company"));
					parent_company.setVisibility(View.VISIBLE);
					inflateCompany(item);
				} catch (Exception e) {
					LogDebugUtil.v("JSON", e.toString());
					parent_company.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				loadingHelp.onError();
			}
		}
		// The flag is reset on every path, including errors, so the retry button can always start
		// a new request.
		isIdle = true;
	}

	private void initProduct(View root) {
		parent_prods = root.findViewById(R.id.parent_prods);
		lv_dynamicProducts = (ExpandLinearLayout) root.findViewById(R.id.lv_dynamicProducts);
		dynamicProductsAdapter = new IndexProductsAdapter();
		lv_dynamicProducts.setAdapter(dynamicProductsAdapter);
		lv_dynamicProducts.setOnItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag is the ViewHolder set in IndexProductsAdapter.getView, and its id is the
				// product's infoID; rows with no id do nothing when tapped.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null && holder.id != null) {
					Intent i = new Intent(getActivity(), ProductDetailActivity.class);
					i.putExtra(ProductDetailActivity.ID, holder.id);
					IntentHelper.startActivityWithAnim(getActivity(), i);
				}
			}
		});
	}

	public void inflateProduct(List<IndexData_Products> products) {
		dynamicProductsAdapter.setDatas(products);
		dynamicProductsAdapter.notifyDataSetChanged();
	}

	private void inflateNews(List<IndexData_News> news) {
		dynamicNewsAdapter.setDatas(news);
		dynamicNewsAdapter.notifyDataSetChanged();
	}

	private void initNews(View root) {
		parent_news = root.findViewById(R.id.parent_news);
		lv_dynamicNews = (ExpandLinearLayout) root.findViewById(R.id.lv_dynamicNews);
		dynamicNewsAdapter = new IndexNewsAdapter();
		lv_dynamicNews.setAdapter(dynamicNewsAdapter);
		lv_dynamicNews.setOnItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ViewHolder holder = (ViewHolder) view.getTag();
				// The id here comes from IndexNewsAdapter.getView, which stores the news item's
				// id.
				if (holder != null && holder.id != null) {
					Intent i = new Intent(mContext, NewsDetailActivity.class);
					i.putExtra(NewsDetailActivity.ID, holder.id);
					i.putExtra(NewsDetailActivity.EXP, "10000");
					IntentHelper.startActivityWithAnim(getActivity(), i);
				}
			}

		});
	}

	/**
	 * Maximum length passed to StringUtil.subStr for the company introduction.
	 */
	public static final int COMPANY_TEXT_LEN = 200;
	private View parent_company;

	private void initCompany(View root) {
		parent_company = root.findViewById(R.id.parent_company);
		view_company = (TextWrapImageView) root.findViewById(R.id.tv_companySynopsis);
	}

	private void inflateCompany(IndexData_Company company) {
		// The introduction is shortened to COMPANY_TEXT_LEN before a space is appended.
		view_company.setText(StringUtil.subStr(company.introduction, COMPANY_TEXT_LEN) + " ");
		if (!TextUtils.isEmpty(company.logo)) {
			view_company.setImageBitmap(company.logo);
		}

		// The app name becomes the title only when the host is an IndexActivity; other hosts are
		// left alone.
		if (getActivity() instanceof IndexActivity) {
			((IndexActivity) getActivity()).saveAndChangeTitle(company.appName);
		}
	}

	/**
	 * Number of real slider items, which excludes the two wrap-around copies FlipAdapter adds;
	 * onPageSelected and the flip logic compare page numbers against it.
	 */
	protected int pointSize;

	private void inflateTopFlip(List<IndexData_Products> list) {
		if (list != null) {
			pointSize = list.size();
			// Old points are removed and the adapter is detached before the new data is set, so no
			// stale page or point survives a reload.
			point_linear.removeAllViews();
			mViewPager.setAdapter(null);
			for (int i = 0; i < list.size(); i++) {
				ImageView pointView = new ImageView(mContext);
				if (i == 0) {
					pointView.setBackgroundResource(R.drawable.feature_point_cur);
				} else {
					pointView.setBackgroundResource(R.drawable.feature_point);
				}
				point_linear.addView(pointView);
			}
			mFlipAdapter.setDatas(list);
			mViewPager.setAdapter(mFlipAdapter);
			// pointPosition must match the point drawn as current above, or changePointView would
			// reset the wrong point.
			pointPosition = 0;
			if (pointSize > 1) {
				// With several items the pager opens on page 1, because page 0 holds a copy of the
				// last item; a single item has no copies and does not auto-flip.
				mViewPager.setCurrentItem(1, false);
				handler.sendEmptyMessageDelayed(0, INTERVAL);
			}
		}
	}

	private void initTopFlip(final View root) {
		// calc width and height
		int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int h = (int) (w * StartActivity.IMG_HEIGHT);

		rl_parent = root.findViewById(R.id.rl_parent);
		ViewGroup.LayoutParams params = rl_parent.getLayoutParams();
		params.height = h;
		rl_parent.setLayoutParams(params);
		rl_parent.getParent().requestLayout();

		point_linear = (LinearLayout) root.findViewById(R.id.index_point_linear);

		mFlipAdapter = new FlipAdapter();
		mViewPager = (IndexViewPager) root.findViewById(R.id.index_flipper);
		mViewPager.setAdapter(mFlipAdapter);
		mViewPager.requestDisallowInterceptTouchEvent(true);
		// 监听选择器的页面切换事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// 页面选中时更新指示点，并在首尾的辅助页跳回对应的真实页
			public void onPageSelected(final int page) {
				// -1 处理，0， pagerSize， pagerSize +1
				if (pointSize != 1) {
					// Example with 3 items, where the adapter holds 5 pages [C,A,B,C,A]: page 0
					// and page 3 both light point 2, page 4 lights point 0, and page 2 lights
					// point 1.
					if (page == 0 || page == pointSize) {
						changePointView(pointSize - 1);
					} else if (page == pointSize + 1) {
						changePointView(0);
					} else {
						changePointView(page - 1);
					}

					// After landing on a copy page, the pager jumps without animation to the
					// matching real page (page 0 to count-2, the last page to 1), so the loop
					// looks endless. The 100 ms delay lets the settling swipe finish first.
					if (page == 0 || page == mFlipAdapter.getCount() - 1) {
						mViewPager.postDelayed(new Runnable() {

							@Override
							public void run() {
								if (page == 0) {
									mViewPager.setCurrentItem(mFlipAdapter.getCount() - 2, false);
								} else if (page == mFlipAdapter.getCount() - 1) {
									mViewPager.setCurrentItem(1, false);
								}
							}
						}, 100);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pointSize != 1) {
					// While the user drags, the pending auto-flip is cancelled so it does not
					// fight the swipe.
					handler.removeMessages(0);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// Each time scrolling settles, the next flip is scheduled INTERVAL ms later;
					// this is how the automatic flips keep repeating.
					handler.sendEmptyMessageDelayed(0, INTERVAL);
				}
			}
		});

	}

	public void changePointView(int cur) {
		// pointPosition holds the index of the point currently highlighted.
		View view = point_linear.getChildAt(pointPosition);
		View curView = point_linear.getChildAt(cur);
		// Nothing changes if either point is missing, for example after the points were cleared,
		// or if the point is already current.
		if (view != null && curView != null && pointPosition != cur) {
			view.setBackgroundResource(R.drawable.feature_point);
			curView.setBackgroundResource(R.drawable.feature_point_cur);
			pointPosition = cur;
		}
	}

	private int pointPosition = 0;
	/**
	 * Each message moves the pager one page forward and wraps to 0 when it passes the last page.
	 * The resulting settle triggers onPageScrollStateChanged, which posts the next message.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int cur = mViewPager.getCurrentItem() + 1;
			if (cur >= mViewPager.getAdapter().getCount()) {
				cur = 0;
			}
			mViewPager.setCurrentItem(cur);
		};
	};

	/**
	 * Maximum title length shown on a slider page.
	 */
	public static final int FLIP_TEXT_LEN = 13;

	private View.OnClickListener flipViewOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the infoID string set in FlipAdapter.instantiateItem.
			String infoId = (String) v.getTag();
			if (!TextUtils.isEmpty(infoId)) {
				Intent i = new Intent(mContext, ProductDetailActivity.class);
				i.putExtra(ProductDetailActivity.ID, infoId);
				IntentHelper.startActivityWithAnim(getActivity(), i);
			}
		}
	};

	/**
	 * Pager adapter that wraps its items with copies of the last item at the front and the first
	 * item at the end. data and views always have the same length, one cached page view per
	 * position.
	 */
	public class FlipAdapter extends PagerAdapter {
		List<IndexData_Products> data = new ArrayList<IndexData_Products>();
		List<View> views = new ArrayList<View>();

		@Override
		public int getCount() {
			return data.size();
		}

		public void setDatas(List<IndexData_Products> list) {
			data.clear();
			views.clear();
			if (list != null && list.size() > 0) {
				// One item gets no copies, so the slider shows a single page and onPageSelected
				// skips its wrap logic.
				if (list.size() == 1) {
					data.add(list.get(0));
					views.add(null);
				} else if (list.size() > 1) {
					// Example: [A,B,C] becomes [C,A,B,C,A], so getCount returns 5 for 3 real
					// items.
					IndexData_Products first = list.get(0);
					IndexData_Products end = list.get(list.size() - 1);
					data.add(end);
					views.add(null);

					for (int i = 0; i < list.size(); i++) {
						data.add(list.get(i));
						views.add(null);
					}
					data.add(first);
					views.add(null);
				}
			}
			// The page caches are cleared together with the data, so views built for the old list
			// are never reused.
			notifyDataSetChanged();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			IndexData_Products prod = data.get(position);
			// An inflated page is cached per position and reused when the pager asks for that
			// position again; destroyItem only detaches it from the container.
			View convertView = views.get(position);
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.top_flip_item, container, false);
				views.set(position, convertView);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv_scroll);
			TextView tv = (TextView) convertView.findViewById(R.id.tv_scroll);
			tv.setText(StringUtil.subStr(prod.title, FLIP_TEXT_LEN));
			if (!TextUtils.isEmpty(prod.img)) {
				aquery.id(iv).image(prod.img, true, true);
			}
			convertView.setOnClickListener(flipViewOnclickListener);
			// The product's infoID is stored as the tag so flipViewOnclickListener can open its
			// detail page.
			convertView.setTag(prod.infoID);
			container.addView(convertView);

			return convertView;
		};

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		};

	}

	public class IndexProductsAdapter extends CommonBaseAdapter<IndexData_Products> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no view is given for reuse; a reused row keeps its
			// ViewHolder in its tag.
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.index_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title = (CharTextView) convertView.findViewById(R.id.tv_index_title);
				holder.tv_desc = (CharTextView) convertView.findViewById(R.id.tv_index_desc);
				holder.iv_pic_parent = convertView.findViewById(R.id.iv_pic_parent);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IndexData_Products products_item = getItem(position);
			holder.tv_title.setChars(products_item.title);
			// Empty descriptions hide the description line, and an empty image URL hides the whole
			// picture container, so reused rows do not show an earlier item's content.
			if (!TextUtils.isEmpty(products_item.desc)) {
				holder.tv_desc.setVisibility(View.VISIBLE);
				holder.tv_desc.setChars(products_item.desc);
			} else {
				holder.tv_desc.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(products_item.img)) {
				holder.iv_pic_parent.setVisibility(View.VISIBLE);
				aquery.id(holder.iv_pic).image(products_item.img, true, true);
			} else {
				holder.iv_pic_parent.setVisibility(View.GONE);
			}
			// The click listener in initProduct reads this id to open the product detail.
			holder.id = products_item.infoID;
			return convertView;
		}
	}

	public class IndexNewsAdapter extends CommonBaseAdapter<IndexData_News> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.index_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title = (CharTextView) convertView.findViewById(R.id.tv_index_title);
				holder.tv_desc = (CharTextView) convertView.findViewById(R.id.tv_index_desc);
				holder.iv_pic_parent = convertView.findViewById(R.id.iv_pic_parent);
				holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IndexData_News news_item = getItem(position);
			// News items use their own field names, tit and id, in place of the product fields
			// title and infoID.
			holder.tv_title.setChars(news_item.tit);
			if (!TextUtils.isEmpty(news_item.desc)) {
				holder.tv_desc.setVisibility(View.VISIBLE);
				holder.tv_desc.setChars(news_item.desc);
			} else {
				holder.tv_desc.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(news_item.img)) {
				holder.iv_pic_parent.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(news_item.img)) {
					aquery.id(holder.iv_pic).image(news_item.img, true, true);
				}
			} else {
				holder.iv_pic_parent.setVisibility(View.GONE);
			}
			holder.id = news_item.id;
			return convertView;
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		loadingHelp.onLoading();
		// The retry goes through the same isIdle gate, so a tap during a running request has no
		// effect.
		loadOrHistoryData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The auto-flip stops with the views it turns.
		handler.removeMessages(0);
	}
}
