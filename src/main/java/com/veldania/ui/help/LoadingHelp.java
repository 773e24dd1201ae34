/*
 * Drives a loading and error panel inside a root view: a text label plus an image that spins while
 * loading and is hidden on error or plain tips. Each state method first calls show(), so the panel
 * reappears even after dismiss(). The isShow flag mirrors the root's visibility, so show and
 * dismiss only touch the view on a real change. If a listener is given, a tap anywhere on the root
 * is reported to it, which is how the error state offers a retry.
 */
package com.veldania.ui.help;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.caomengrong.R;

public class LoadingHelp {
    private TextView tv_load;
    private ImageView iv_load;
    private boolean isShow;
    private View ll_root;
    private Animation rotateAnim;

    public LoadingHelp(View root, final LoadingClickListener listener) {
        // 管理loading,loaderror
        rotateAnim = AnimationUtils.loadAnimation(root.getContext(),
                R.anim.rotate_anim);
        ll_root = root;
        if (listener != null) {
            ll_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click is wired for every state, not only after onError, so the listener
                    // must check whether a retry makes sense.
                    listener.onLoadFromError(LoadingHelp.this);
                }
            });
        }
        tv_load = (TextView) root.findViewById(R.id.tv_load);
        iv_load = (ImageView) root.findViewById(R.id.iv_load);
        // Assumes the root starts visible; if the layout hides it at first, show() does nothing
        // until dismiss() has run once.
        isShow = true;
    }

    public void setText(CharSequence text) {
        tv_load.setText(text);
    }

    public void setText(int resid) {
        tv_load.setText(resid);
    }

    public void show() {
        if (!isShow) {
            isShow = true;
            ll_root.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        if (isShow) {
            isShow = false;
            ll_root.setVisibility(View.GONE);
        }
    }

    public interface LoadingClickListener {
        public void onLoadFromError(LoadingHelp helper);
    }

    /**
     * error 就显示retry
     */
    public void onError() {
        show();
        iv_load.clearAnimation();
        iv_load.setVisibility(View.GONE);
        tv_load.setText(R.string.load_retry);
    }

    /**
     * 显示LOADING
     */
    public void onLoading() {
        show();
        tv_load.setText(R.string.loading);
        iv_load.setVisibility(View.VISIBLE);
        iv_load.startAnimation(rotateAnim);
    }

    /**
     * 显示带progress bar
     *
     * @param rid
     */
    public void showOtherTipWithProgress(int rid) {
        show();
        tv_load.setText(rid);
        iv_load.setVisibility(View.VISIBLE);
        iv_load.startAnimation(rotateAnim);
    }

    /**
     * 显示不带progress bar
     *
     * @param rid
     */
    public void showOtherTipNoProgress(int rid) {
        show();
        tv_load.setText(rid);
        // Clearing the animation before hiding stops the rotation that onLoading or
        // showOtherTipWithProgress started.
        iv_load.clearAnimation();
        iv_load.setVisibility(View.GONE);
    }
}
