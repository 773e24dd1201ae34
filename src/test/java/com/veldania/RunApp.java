/*
 * Follows the app from StartActivity through each splash screen to the home screen, then prints
 * what the home screen shows. Each loop pass idles the main looper, takes the activity the current
 * screen started, starts it, and clicks a skip or finish button if that screen has one. Once
 * IndexActivity is reached, the test waits for the title and then walks the content tree, printing
 * every visible text.
 */
package com.veldania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.StartActivity;
import com.veldania.ui.CharTextView;
import com.veldania.ui.TextWrapImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command: StartActivity under Robolectric, followed through its splashes to the
 * home screen, then prints the texts that screen shows. The portal data: -Dportal.data=FILE.
 */
public class RunApp extends PortalTestBase {

	@Test
	public void run() throws Exception {
		// No intent is needed for the first screen.
		Activity screen = start(StartActivity.class, null);
		while (!(screen instanceof IndexActivity)) {
			// Two seconds of looper time lets a splash's delayed start fire. If nothing was
			// started, next is null and the following line throws.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			Intent next = shadowOf(screen).getNextStartedActivity();
			System.out.println(screen.getClass().getSimpleName() + " -> " + next.getComponent().getShortClassName());
			screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			// The first id found out of iv_skip and navi_complete is clicked. A screen with
			// neither just gets the next two-second idle.
			View skip = screen.findViewById(com.veldania.caomengrong.R.id.iv_skip);
			if (skip == null) {
				skip = screen.findViewById(com.veldania.caomengrong.R.id.navi_complete);
			}
			if (skip != null) {
				skip.performClick();
			}
		}
		final View content = screen.findViewById(com.veldania.caomengrong.R.id.content);
		// The title is searched from the root view, so it is found wherever it sits relative to
		// content. An empty title means the portal answer has not arrived yet.
		waitFor(() -> !((TextView) content.getRootView().findViewById(com.veldania.caomengrong.R.id.tv_title)).getText().toString().isEmpty());
		// A further second of real time, followed by another idle, lets answers still arriving on
		// other threads fill in the rest before printing.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		print(content.getRootView().findViewById(com.veldania.caomengrong.R.id.tv_title));
		print(content);
	}

	/**
	 * Depth-first walk. An invisible view is skipped together with its whole subtree, the two
	 * custom text views are read through their private fields, and empty texts are not printed.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = null;
		if (v instanceof CharTextView) {
			text = ReflectionHelpers.getField(v, "textToShow");
		} else if (v instanceof TextWrapImageView) {
			text = ReflectionHelpers.getField(v, "mText");
		} else if (v instanceof TextView) {
			text = ((TextView) v).getText().toString();
		}
		if (text != null && !text.isEmpty()) {
			System.out.println("  " + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
