/*
 * Opens LocationOverlayActivity with an address, a title and coordinates as string extras, then
 * waits until its loading view is gone. It checks the title, and that the map holds exactly one
 * marker at those coordinates with the address as its snippet. It also checks that clicking the
 * marker shows the address in its info window.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.veldania.PortalTestBase;
import com.veldania.caomengrong.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LocationOverlayActivityTest extends PortalTestBase {

	@Test
	public void oneMarkerAtTheAddressWithItsInfoWindow() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationOverlayActivity.class);
		intent.putExtra("address", "2 North St");
		intent.putExtra("title", "North");
		intent.putExtra("latitude", "39.8");
		intent.putExtra("longtitude", "116.3");
		LocationOverlayActivity a = start(LocationOverlayActivity.class, intent);
		// load_root turning GONE marks the end of loading.
		waitFor(() -> a.findViewById(R.id.load_root).getVisibility() == View.GONE);
		assertEquals("North", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// the stand-in map's view, inside support-v4's wrapper of the fragment's view
		ViewGroup map = (ViewGroup) ((ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.map_location).getView()).getChildAt(0);
		assertEquals(1, map.getChildCount());
		// Each marker's view carries its Marker as the tag.
		Marker m = (Marker) map.getChildAt(0).getTag();
		// Delta 0 means the string 39.8 must parse to exactly the double 39.8.
		assertEquals(39.8, m.getPosition().latitude, 0);
		assertEquals(116.3, m.getPosition().longitude, 0);
		assertEquals("2 North St", m.getSnippet());
		map.getChildAt(0).performClick();
		// The info window is searched for within the map view after the click.
		assertEquals("2 North St", ((TextView) map.findViewById(R.id.marker_text)).getText().toString());
	}
}
