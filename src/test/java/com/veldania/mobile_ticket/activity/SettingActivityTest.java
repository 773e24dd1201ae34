/*
 * Checks SettingActivity's cache size label, its clear-cache flow and the link to AboutActivity.
 * Clearing goes through a confirmation dialog and then a progress dialog. A 2048-byte file is
 * written to AQuery's cache directory before the activity starts, so the size shown on start comes
 * from that file.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends PortalTestBase {

	@Test
	public void showsAndClearsCacheAndOpensAbout() throws Exception {
		File cached = new File(AQUtility.getCacheDir(RuntimeEnvironment.getApplication()), "page");
		// 2048 bytes show as "2 KB", and after clearing, zero shows as "0 bytes".
		Files.write(cached.toPath(), new byte[2048]);
		SettingActivity a = start(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
		TextView size = (TextView) a.findViewById(R.id.tv_cache_size);
		assertEquals("2 KB", size.getText().toString());

		a.findViewById(R.id.rl_clear_cache).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog, and the cached file must survive it.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(cached.exists());

		a.findViewById(R.id.rl_clear_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the tasks up to the click alone, not the end of the clearing
		for (int i = 0; i < 10 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
			// Each pass runs one looper task and at most ten run, so a progress dialog that never
			// appears fails the next assertion instead of looping forever.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The progress dialog closing marks the end of the clearing. Only then are the file, the
		// label and the toast checked.
		waitFor(() -> !progress.isShowing());
		assertFalse(cached.exists());
		assertEquals("0 bytes", size.getText().toString());
		assertEquals(a.getString(R.string.pref_clear_succ), ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.rl_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
