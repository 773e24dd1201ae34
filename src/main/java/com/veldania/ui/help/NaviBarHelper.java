/*
 * Binds to a top bar in the activity's own layout: a left region, a right button and a title, all
 * found by ID, so the activity must have set its content view before construction. It is the click
 * handler for both buttons and routes each click by view ID to the listener's left or right
 * callback.
 */
package com.veldania.ui.help;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldania.caomengrong.R;

public class NaviBarHelper implements View.OnClickListener {

    private View leftBtn;

    private Button rightBtn;

    private TextView tvTitle;

    public OnTopNaviBarClickListener listener;


    public NaviBarHelper(Activity activity, CharSequence title) {

        leftBtn = activity.findViewById(R.id.button_left_region);
        rightBtn = (Button) activity.findViewById(R.id.button_right);
        tvTitle = (TextView) activity.findViewById(R.id.tv_title);
        setTitle(title);
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setListener(OnTopNaviBarClickListener listener) {
        // A null listener is ignored, so any earlier listener and click handlers stay in place.
        if (listener != null) {
            this.listener = listener;
            leftBtn.setOnClickListener(this);
            rightBtn.setOnClickListener(this);
        }
    }

    /**
     * Nothing here hides the buttons, so their initial visibility comes from the layout.
     */
    public void showLeft() {
        leftBtn.setVisibility(View.VISIBLE);
    }

    public void showRight() {
        rightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.button_left_region:
                    listener.onLeftClick(v);
                    break;
                case R.id.button_right:
                    listener.onRightClick(v);
                    break;
            }
        }
    }

    public interface OnTopNaviBarClickListener {
        void onLeftClick(View v);

        void onRightClick(View v);
    }
}
