/*
 * Drives the whois screen under Robolectric: each test gets a fresh MainActivity from
 * AppStart.open(), and AppStart.close() runs after it. query() types a domain, clicks the query
 * button and waits for AppStart.settle() before the views are read. The tests cover the first
 * layout, a lookup, the two refusals (an empty field and no network), the two-press exit and the
 * offers button.
 */
package com.mj.whois.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mj.whois.AppStart;
import com.mj.whois.R;
import com.velletec.hfsdk.ui.ScoreWallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void open() throws Exception {
		main = AppStart.open();
	}

	@After
	public void close() {
		AppStart.close();
	}

	private void query(String domain) throws Exception {
		((TextView) main.findViewById(R.id.whois_domainname_edt)).setText(domain);
		main.findViewById(R.id.whois_query_btn).performClick();
		AppStart.settle();
	}

	@Test
	public void opensWithItsViewsAndTheBanner() {
		assertEquals(View.GONE, main.findViewById(R.id.whois_query_progressbar).getVisibility());
		assertEquals("", ((TextView) main.findViewById(R.id.whois_result)).getText().toString());
		assertTrue(main.findViewById(R.id.appOffersButton).isShown());
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.miniAdLinearLayout)).getChildCount());
	}

	@Test
	public void queryShowsTheDomainsRecord() throws Exception {
		query("http://www.example.com");
		assertEquals(View.GONE, main.findViewById(R.id.whois_query_progressbar).getVisibility());
		String result = ((TextView) main.findViewById(R.id.whois_result)).getText().toString();
		assertTrue(result, result.contains("Domain Name: example.com") && result.contains("Registrar: Example Registrar"));
	}

	@Test
	public void emptyFieldOrNoNetworkAsksNothing() throws Exception {
		query("");
		assertEquals(main.getString(R.string.whois_domainname_hint), ShadowToast.getTextOfLatestToast());
		// With no active network the second query must stop at the toast: the result view stays
		// empty even though the domain is valid.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		query("example.com");
		assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) main.findViewById(R.id.whois_result)).getText().toString());
	}

	@Test
	public void backTwiceWithinTwoSecondsFinishes() throws Exception {
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		// 2300 ms outruns the two-second window, so the next press counts as a first press again
		// and does not finish; only the third press, right after it, does.
		Thread.sleep(2300);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void offersButtonOpensTheWall() throws Exception {
		main.findViewById(R.id.appOffersButton).performClick();
		AppStart.settle();
		// After the click has settled, the wall must be the activity on top.
		assertTrue(AppStart.top() instanceof ScoreWallActivity);
	}
}
