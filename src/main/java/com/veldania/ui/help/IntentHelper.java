/*
 * Starts the intent from the given activity, then calls overridePendingTransition right after,
 * which is when Android applies the custom left_in and left_out animations.
 */
package com.veldania.ui.help;

import android.app.Activity;
import android.content.Intent;

import com.veldania.caomengrong.R;

/**
 * @Title: IntentHelper.java
 * @Package com.veldania.ui.help
 */
public class IntentHelper {
    public static void startActivityWithAnim(Activity ctx, Intent intent) {
        ctx.startActivity(intent);
        ctx.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
