package com.veldania.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.veldania.model.Pair;

import java.util.List;

import ru.truba.touchgallery.TouchView.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * One zoomable page per product image, showing the source image (second). The page shown is
 * handed to the GalleryViewPager as mCurrentView, which its touch handling and saving use.
 */
public class ImagesPagerAdapter extends PagerAdapter {
	private Context context;
	private List<Pair> data;
	protected AQuery query;

	public ImagesPagerAdapter(Context ctx, List<Pair> list) {
		context = ctx;
		data = list;
		query = new AQuery(ctx);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView iv = new TouchImageView(context);
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Memory and file cache, no animation, so the view keeps a plain BitmapDrawable for saving.
		// Through id(), which also resets AQuery's request options (new AQuery(view).image()
		// alone fails in 0.25.9 on an unset policy).
		query.id(iv).image(data.get(position).second, true, true);
		return iv;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
