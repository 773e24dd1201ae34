/*
 * Binds product items to the same news list item layout used for news rows, keeping the views in a
 * ViewHolder stored as the row's tag. Each call sets the title and shows the intro only when it is
 * non-empty. It loads the product image through AQuery only when the image URL is longer than
 * three characters, and stores the product's infoid in the holder.
 */
package com.veldania.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.veldania.caomengrong.R;
import com.veldania.model.ProductCenter;
import com.veldania.ui.CharTextView;
import com.veldania.ui.help.ViewHolder;

public class ProductsAdapter extends CommonBaseAdapter<ProductCenter> {

	private LayoutInflater mInflate;

	protected AQuery query;

	public ProductsAdapter(Context ctx) {
		mInflate = LayoutInflater.from(ctx);
		query = new AQuery(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// 如果convertView为空
		if (convertView == null) {

			convertView = mInflate.inflate(R.layout.news_list_item, parent,
					false);
			holder = new ViewHolder();

			holder.tv_title = (CharTextView) convertView
					.findViewById(R.id.tv_title);
			holder.tv_desc = (CharTextView) convertView
					.findViewById(R.id.tv_desc);
			holder.iv_pic_parent = convertView.findViewById(R.id.iv_pic_parent);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);

			// 将holder对象放入convertView中
			convertView.setTag(holder);

		} else {
			// 如果convertView不为null
			// 直接通过getTag取出holder对象
			holder = (ViewHolder) convertView.getTag();
		}

		// Title, intro and image are each set or hidden on every call, because the row may be a
		// recycled one that still holds another product's values.
		ProductCenter prod = getItem(position);
		holder.tv_title.setChars(prod.title);
		if (!TextUtils.isEmpty(prod.intro)) {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_desc.setChars(prod.intro);
		} else {
			holder.tv_desc.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(prod.imageurl) && prod.imageurl.length() > 3) {
			holder.iv_pic_parent.setVisibility(View.VISIBLE);
			query.id(holder.iv_pic).image(prod.imageurl, true, true, 0, 0, null,
					AQuery.FADE_IN);
		} else {
			holder.iv_pic_parent.setVisibility(View.GONE);
		}
		// Stored on each bind so the holder carries the id of the product now shown, not of the
		// one the view held last.
		holder.id = prod.infoid;
		return convertView;
	}
}
