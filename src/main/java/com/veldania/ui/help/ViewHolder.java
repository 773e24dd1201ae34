/*
 * Holds cached view references for one list row, plus an id string, so the row's views need not be
 * looked up again.
 */
package com.veldania.ui.help;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.ui.CharTextView;

public class ViewHolder {
        public ImageView iv_pic;
        public CharTextView tv_title;
        public CharTextView tv_desc;
        public TextView textView1;
        public TextView textView2;
        public View iv_pic_parent;
        public String id;
    }
