/*
 * Exercises the location features: the nearby tab with its distance drop-down and keyword search,
 * the company map tab, failure and empty cases of both, and the HelpMap geocoding and navigation
 * helper. Place and geocoding requests go to the address in the tsou.baidu.api property; setUp
 * saves it and tearDown restores it and clears tsou.lat and tsou.lng, so a test that points it at
 * a refused port does not leak into the next. closedPort supplies such a port, and search builds
 * the intent SearchNearby is opened with, at one fixed position.
 */
package tsou.lib.activitynew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tsou.host.Host;
import tsou.lib.R;
import tsou.lib.activity.AppStart;
import tsou.lib.activity.LocationSourceActivity;
import tsou.lib.activity.MainHomeActivity;
import tsou.lib.activity.MainTabhostActivity;
import tsou.lib.activity.TsouNewsDetailsActivity;
import tsou.lib.config.StaticConstant;
import tsou.lib.util.HelpMap;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	/**
	 * Value of tsou.baidu.api before the test, put back by tearDown.
	 */
	private String mBaiduApi;

	@Before
	public void setUp() throws Exception {
		Host.startStubs();
		mBaiduApi = System.getProperty("tsou.baidu.api");
	}

	@After
	public void tearDown() {
		System.setProperty("tsou.baidu.api", mBaiduApi);
		System.clearProperty("tsou.lat");
		System.clearProperty("tsou.lng");
	}

	/** The nearby tab: the address shows; pick 3 km, tap food: nearest first, each page once, paged to the end, a place opens. */
	@Test
	public void nearbyTabFindsFoodWithinThreeKm() throws Exception {
		AppStart start = Host.launch(AppStart.class, null);
		Host.idle(3000);
		MainTabhostActivity main = Host.next(start);
		((RadioButton) ((RadioGroup) main.findViewById(R.id.buttom_radioGroup)).getChildAt(1)).performClick();
		Host.idle(200);
		final Nearby nearby = (Nearby) main.getLocalActivityManager().getCurrentActivity();
		final TextView position = (TextView) nearby.findViewById(R.id.txt_position);
		// The position text is filled from the reverse-geocoded location, so the test polls until
		// the expected address appears.
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return position.getText().toString().equals("江苏省苏州市吴中区临湖镇浦庄大道88号");
			}
		}));

		// The distance button opens the drop-down: isopen is set, the cover shows and the list
		// gets a height above zero.
		nearby.findViewById(R.id.btn_news_share).performClick();
		Host.idle(400);
		assertTrue(nearby.isopen);
		assertEquals(View.VISIBLE, nearby.view_cover.getVisibility());
		assertTrue(nearby.rl_dropdown_list.getLayoutParams().height > 0);
		ListView distances = (ListView) nearby.findViewById(R.id.list_distence);
		// Position 2 of the distance list is the 3 km choice; choosing it closes the drop-down,
		// setting its height back to 0 and hiding the cover.
		distances.performItemClick(null, 2, 2);
		Host.idle(400);
		assertFalse(nearby.isopen);
		assertEquals("3公里", nearby.btn_news_share.getText().toString());
		assertEquals(0, nearby.rl_dropdown_list.getLayoutParams().height);
		assertEquals(View.INVISIBLE, nearby.view_cover.getVisibility());

		// "load more" tapped while the first page still waits for the background: the page loads once
		final CountDownLatch busy = new CountDownLatch(1);
		// AsyncTask.execute runs tasks one at a time on the serial executor, so this task, held on
		// the latch, keeps the search's first page from loading; the footer tap below then happens
		// while that page is still pending.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		nearby.findViewById(R.id.bt_1).performClick();
		final SearchNearby search = Host.next(nearby);
		// Load more is tapped before the first page arrives; the count of exactly 20 below shows
		// the page is not fetched twice.
		search.findViewById(R.id.xlistview_footer_content).performClick();
		busy.countDown();
		// The sleep gives the queued background work time to finish before the results are
		// checked.
		Thread.sleep(1000); // the background has done all it was given
		assertEquals("美食", search.mKeyword);
		// The radius 3 comes from the drop-down choice and the keyword from the food button.
		assertEquals(3, search.mRadius);
		assertEquals("31.126008", search.mLat);
		assertEquals("周边美食", ((TextView) search.findViewById(R.id.text_main_title_news)).getText().toString());
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return search.shopBeans.size() == 20;
			}
		}));
		// Results must be sorted by distance, each no farther than the next.
		for (int i = 1; i < 20; i++) {
			assertTrue(search.shopBeans.get(i - 1).getDetailInfo().getDistance()
					<= search.shopBeans.get(i).getDetailInfo().getDistance());
		}
		String row = Host.dump(search.listView.getAdapter().getView(0, null, search.listView));
		// The first row shows the area code and a distance under a kilometre in metres.
		assertTrue(row, row.contains("(0512)") && row.contains("222米"));

		// the next page fails: nothing is added, and it loads when tapped again
		System.setProperty("tsou.baidu.api", closedPort());
		search.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "加载内容出现错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		}));
		assertEquals(20, search.shopBeans.size());
		System.setProperty("tsou.baidu.api", mBaiduApi);
		search.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The 21st item is the last, so the retry succeeds and paging ends.
				return search.shopBeans.size() == 21;
			}
		}));
		Host.idle(100);
		// Once every item is loaded the footer is hidden and the list's count equals the
		// adapter's.
		assertEquals(search.listView.getAdapter().getCount(), search.listView.getCount());
		assertEquals(View.GONE, search.findViewById(R.id.xlistview_footer_content).getVisibility());
		row = Host.dump(search.listView.getAdapter().getView(20, null, search.listView));
		// Distances of a kilometre or more are shown in kilometres with two decimals.
		assertTrue(row, row.contains("2.81千米"));

		// Tapping a row starts a view intent whose data ends with that place's uid.
		search.listView.performItemClick(null, 0, 0);
		Intent place = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, place.getAction());
		assertTrue(place.getDataString().endsWith("uid=" + search.shopBeans.get(0).getUid()));
	}

	/** The map tab: the user's position and the companies near it as markers; a marker's popup opens its details. */
	@Test
	public void companyMapShowsMarkersAndOpensDetails() throws Exception {
		// The user's position is set through these properties so that two companies lie near it.
		System.setProperty("tsou.lat", "31.3050");
		System.setProperty("tsou.lng", "120.6250");
		AppStart start = Host.launch(AppStart.class, null);
		Host.idle(3000);
		MainTabhostActivity main = Host.next(start);
		// from the home tab: the map tab's screen is the same class as the home's
		((RadioButton) ((RadioGroup) main.findViewById(R.id.buttom_radioGroup)).getChildAt(2)).performClick();
		Host.idle(200);
		final LocationSourceActivity map = Host.next(main.getLocalActivityManager().getCurrentActivity());
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return map.markers.size() == 2;
			}
		}));
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.bmapView);
		// The map view holds one child per marker.
		assertEquals(3, mapView.getChildCount()); // the user's position and two companies
		View marker = null;
		// Company markers are the children with click listeners; the loop stops at the first.
		for (int i = 0; i < mapView.getChildCount() && marker == null; i++) {
			if (mapView.getChildAt(i).hasOnClickListeners()) {
				marker = mapView.getChildAt(i);
			}
		}
		marker.performClick();
		TextView name = (TextView) mapView.findViewById(R.id.textName);
		assertEquals("云上茶业有限公司", name.getText().toString());
		// The popup's company button starts the details screen with the company's id and type
		// extras; launching that intent must show the company name as its title.
		mapView.findViewById(R.id.btn_the_company).performClick();
		Intent details = shadowOf(map).getNextStartedActivity();
		assertEquals("61", details.getStringExtra("ExtraID"));
		assertEquals("company", details.getStringExtra("ExtraType"));
		final TsouNewsDetailsActivity company = Host.launch(TsouNewsDetailsActivity.class, details);
		assertTrue(Host.waitFor(() -> "云上茶业有限公司".equals(
				((TextView) company.findViewById(R.id.text_title_news)).getText().toString())));
	}

	/** With the geocoder out of reach nearby says so; a search that finds nothing or fails ends its paging. */
	@Test
	public void failuresAndEmptyResults() throws Exception {
		// With the API address refused, geocoding fails and the position text shows the failure
		// text.
		System.setProperty("tsou.baidu.api", closedPort());
		final Nearby nearby = Host.launch(Nearby.class, null);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nearby.txt_position.getText().toString().equals("载入失败");
			}
		}));
		final SearchNearby failed = Host.launch(SearchNearby.class, search("美食", "1"));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "加载内容出现错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
			}
		}));
		// After the error the waiting indicator is hidden.
		assertEquals(View.GONE, failed.findViewById(R.id.llwait).getVisibility());

		System.setProperty("tsou.baidu.api", mBaiduApi);
		// A keyword with no results: the wait indicator goes away, nothing is listed and the load
		// more footer is hidden.
		final SearchNearby empty = Host.launch(SearchNearby.class, search("娱乐", "1"));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.findViewById(R.id.llwait).getVisibility() == View.GONE;
			}
		}));
		assertEquals(0, empty.shopBeans.size());
		assertEquals(View.GONE, empty.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** HelpMap geocodes the current address; navigation without a map app offers the download; getInstance holds no closed screen. */
	@Test
	public void helpMapGeocodesAndOffersMapDownload() throws Exception {
		BDLocation location = new BDLocation();
		location.setCity("苏州市");
		location.setAddrStr("临湖镇湖桥路20号");
		// HelpMap reads the city and address from StaticConstant.location, so it is set before the
		// helper is built.
		StaticConstant.location = location;
		final HelpMap helpMap = new HelpMap(RuntimeEnvironment.getApplication());
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return helpMap.getLatlon() != null;
			}
		}));
		// The geocoded latitude must match the answer to within 1e-6.
		assertEquals(31.135555, helpMap.getLatlon().latitude, 1e-6);

		MainHomeActivity home = Host.launch(MainHomeActivity.class, null);
		// With checkActivities(true) Robolectric throws for an intent no activity handles, so
		// navigation finds no map app and shows its download offer instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		new HelpMap(home).startNavigation(31.135555, 120.482876);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertNotNull(offer.getButton(AlertDialog.BUTTON_POSITIVE));
		// The neutral button closes the offer.
		offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle(100);
		assertFalse(offer.isShowing());

		// getInstance serves the screen that asks: a closed one is let go, a later one geocodes the address of now
		ActivityController<Activity> closing = Robolectric.buildActivity(Activity.class).setup();
		HelpMap.getInstance(closing.get());
		Host.idle(500);
		WeakReference<Activity> closed = new WeakReference<Activity>(closing.destroy().get());
		// Dropping the controller removes the test's own strong reference.
		closing = null;
		for (int i = 0; i < 10 && closed.get() != null; i++) {
			System.gc();
			Host.idle(100);
		}
		assertNull(closed.get());
		final HelpMap first = HelpMap.getInstance(home);
		// Changing the address before a later getInstance call must give a fresh geocode, so the
		// later helper's latitude is that of the new address.
		StaticConstant.location.setAddrStr("浦庄大道296号");
		final HelpMap later = HelpMap.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return first.getLatlon() != null && later.getLatlon() != null
						&& later.getLatlon().latitude == 31.108746;
			}
		}));
	}

	private static String closedPort() throws Exception {
		// Port 0 lets the system pick a free loopback port; closing the socket at once leaves a
		// port with no listener, so requests to it are refused.
		ServerSocket closed = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
		closed.close();
		return "http://127.0.0.1:" + closed.getLocalPort() + "/";
	}

	private static Intent search(String keyword, String distance) {
		// Extras as SearchNearby reads them: keyword, distance in km as text, and a fixed lat and
		// lng.
		return new Intent(RuntimeEnvironment.getApplication(), SearchNearby.class).putExtra("KeyWord", keyword)
				.putExtra("Distance", distance).putExtra("lat", "31.126008").putExtra("lng", "120.478651");
	}
}
