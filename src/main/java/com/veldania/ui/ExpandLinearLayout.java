/*
 * Fills a LinearLayout from a BaseAdapter like a list that neither scrolls nor recycles: each
 * position becomes a child from getView with no view to reuse, with a divider view between
 * neighbours. A DataSetObserver on the adapter rebuilds all children on each change. Divider
 * drawable and height come from attributes only in the two-argument constructor; the one-argument
 * one leaves both 0.
 */
package com.veldania.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.veldania.caomengrong.R;

public class ExpandLinearLayout extends LinearLayout {

    private BaseAdapter adapter;
    private OnClickListener onItemClickListener;
    private int divider;
    private int divideHeight;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            notifyDataSetChanged();
        }
    };

    public ExpandLinearLayout(Context context) {
        super(context);
    }

    public ExpandLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithStyle(context, attrs);
    }

    private void initWithStyle(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandLinearLayout);
        divider = typedArray.getResourceId(R.styleable.ExpandLinearLayout_expandDivider, R.drawable.def_row_divider);
        // The default height is 1 pixel, since getDimension returns its fallback unconverted.
        divideHeight = (int) typedArray.getDimension(R.styleable.ExpandLinearLayout_expandDividerHeight, 1);
        typedArray.recycle();
    }


    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The old adapter is unregistered first, so its changes no longer rebuild this layout.
        // Children come from the new adapter before the observer is attached. A null adapter
        // only clears the children.
        notifyDataSetChanged();
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(observer);
        }
    }

    /**
     * Every child is removed and rebuilt, so n items give 2n - 1 children, e.g. 3 items and 2
     * dividers; an empty or null adapter leaves none.
     */
    private void notifyDataSetChanged() {
        removeAllViews();
        if (adapter != null && adapter.getCount() != 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View root = adapter.getView(i, null, ExpandLinearLayout.this);
                if (onItemClickListener != null) {
                    root.setOnClickListener(onItemClickListener);
                }
                addView(root);
                if (i != adapter.getCount() - 1) {
                    View div = new View(getContext());
                    div.setBackgroundResource(divider);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, divideHeight);
                    addView(div, params);
                }
            }
        }
    }

    /**
     * Only children built afterwards get the listener, so set it before setAdapter or before the
     * next data change.
     */
    public void setOnItemClickListener(OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
