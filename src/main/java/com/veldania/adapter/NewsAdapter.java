/*
 * Binds news items to rows of the news list item layout, reusing recycled views through a
 * ViewHolder kept in the view's tag. Each call sets the title and shows or hides the description
 * and the picture frame according to the item's fields. It starts an AQuery image load when the
 * picture is shown and records the item id in the holder.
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
import com.veldania.model.NewsCenter;
import com.veldania.ui.CharTextView;
import com.veldania.ui.help.ViewHolder;

public class NewsAdapter extends CommonBaseAdapter<NewsCenter> {
	private LayoutInflater mInflate;

	protected AQuery query;

	public NewsAdapter(Context ctx) {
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

		NewsCenter info = getItem(position);
		holder.tv_title.setChars(info.tit);

		// Visibility is set in both branches so a recycled row never keeps the state of the item
		// it showed before.
		if (!TextUtils.isEmpty(info.desc)) {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_desc.setChars(info.desc);
		} else {
			holder.tv_desc.setVisibility(View.GONE);
		}

		// URLs of three characters or fewer count as absent, so "abc" hides the picture frame,
		// while "a.png" is loaded with memory and file caching and a fade-in.
		if (!TextUtils.isEmpty(info.iurl) && info.iurl.length() > 3) {
			holder.iv_pic_parent.setVisibility(View.VISIBLE);
			query.id(holder.iv_pic).image(info.iurl, true, true, 0, 0, null,
					AQuery.FADE_IN);
		} else {
			holder.iv_pic_parent.setVisibility(View.GONE);
		}
		holder.id = info.id;
		return convertView;
	}
}
