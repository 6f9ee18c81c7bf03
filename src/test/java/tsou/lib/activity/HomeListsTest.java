/*
 * Robolectric tests that drive the home screen, channel lists, ad banner, search, picture saving
 * and loading, and region tables, and check what they show and which pages they open. Anything
 * that appears only after loading is checked through Host.waitFor, and the tests assert its
 * boolean result. The shows, rows and ends helpers each wrap one such condition: text somewhere in
 * the dumped window, an item count in the list, or the footer's finished text. Opened pages are
 * read from the Robolectric shadow's queue of started intents, one intent taken per click, so each
 * click is checked against its own intent.
 */
package tsou.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.nostra13.universalimageloader.core.ImageLoader;

import tsou.host.Host;
import tsou.activity.yunshangxian.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.ADBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ChannelBean;
import tsou.lib.bean.ImageListBean;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.db.DatabaseManager;
import tsou.lib.tools.AsyncImageLoaderToFileSoftReference;
import tsou.lib.util.Skip;
import tsou.lib.util.ToastShow;
import tsou.lib.view.TsouListView;
import tsou.view.LineView;
import tsou.view.OtherView;
import tsou.widget.ADLayout;
import tsou.widget.MenuViewPager;
import tsou.widget.XImageView;
import tsou.widget.XListView;

@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

	/**
	 * These are static fields that the screens read, so they are set to the same values before
	 * every test instead of keeping whatever an earlier test left.
	 */
	@Before
	public void setUp() throws Exception {
		Host.startStubs();
		AppShareData.userId = "";
		TsouConfig.IS_MENU_SEARCH_ALL = true;
	}

	/**
	 * Builds the intent a channel list is opened with: type picks the kind of list, chid the
	 * channel, the type id is fixed at "0" and a back button is asked for.
	 */
	private static TsouListActivity openList(String type, String chid, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TsouListActivity.class)
				.putExtra("ExtraType", type).putExtra("ExtraTypeID", "0").putExtra("ExtraChid", chid)
				.putExtra("ExtraTitle", title).putExtra("ExtraHasBack", true);
		return Host.launch(TsouListActivity.class, intent);
	}

	/**
	 * Dumps the whole window's text on every poll, so the text may sit in any view, including ones
	 * added after loading.
	 */
	private static boolean shows(final Activity a, final String text) throws Exception {
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Host.dump(a.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/**
	 * The list's adapter wraps the items with the ad row above and the load-more footer below, so
	 * n items mean a count of n + 2; rows(list, 10) waits for 12.
	 */
	private static boolean rows(final XListView list, final int n) throws Exception {
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == n + 2;
			}
		});
	}

	/** The footer says the server has no more. */
	private static boolean ends(final XListView list) throws Exception {
		// The hint view is looked up once; only its text changes as pages load, so the poll just
		// rereads the text.
		final TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hint.getText().toString().equals(hint.getContext().getString(R.string.xlistview_footer_hint_done));
			}
		});
	}

	/**
	 * Returns null when no activity was started; reading the next started intent also removes it
	 * from the shadow's queue.
	 */
	private static String nextClass(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Home: ads, the channel grids, the picture row, the metro tiles and the companies, each opening its page. */
	@Test
	public void homeShowsServerChannelsAndOpensThem() throws Exception {
		// The home is launched the way the tab host shows it: no title bar and no back button.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainHomeActivity.class)
				.putExtra("ExtraTitleBarAble", false).putExtra("ExtraHasBack", false);
		final MainHomeActivity home = Host.launch(MainHomeActivity.class, intent);
		// Waiting for a channel title makes sure the channel list has arrived before the layout is
		// read.
		assertTrue(shows(home, "生活圈"));
		final ViewGroup ll1 = (ViewGroup) home.findViewById(R.id.ll1), ll2 = (ViewGroup) home.findViewById(R.id.ll2);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ll2.getChildCount() == 2; // the channel grid, then the companies
			}
		}));
		String screen = Host.dump(home.getWindow().getDecorView());
		assertTrue(screen, screen.contains("欢迎来到云上县"));
		// The server's 11 channels are split 3 into the first grid and 8 into the second, as the
		// two counts below show.
		assertEquals(11, AppShareData.channelList.size());
		GridView grid1 = (GridView) ll1.getChildAt(0).findViewById(R.id.gv_normal);
		GridView grid2 = (GridView) ll2.getChildAt(0).findViewById(R.id.gv_normal);
		assertEquals(3, grid1.getAdapter().getCount());
		assertEquals(8, grid2.getAdapter().getCount());
		// metro tiles name the first six channels
		for (String t : new String[] { "新闻资讯", "特色产品", "生活圈" }) {
			assertTrue(t, screen.contains(t));
		}

		// getView builds a cell outside the grid; clicking it must open the list of the first
		// channel, chid 101.
		grid1.getAdapter().getView(0, null, grid1).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(TsouListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("101", list.getStringExtra("ExtraChid"));
		home.findViewById(R.id.image4).performClick(); // picture row: the fourth channel
		assertEquals("104", shadowOf(home).getNextStartedActivity().getStringExtra("ExtraChid"));
		// The second child of ll2 is the company grid added after the channel grid.
		GridView companies = (GridView) ll2.getChildAt(1).findViewById(R.id.gv_normal);
		assertEquals(3, companies.getAdapter().getCount()); // the first 3 of the 4 recommended
		View first = companies.getAdapter().getView(0, null, companies);
		assertEquals("云上旅行社", ((TextView) first.findViewById(R.id.item_title)).getText().toString());
		first.performClick();
		Intent company = shadowOf(home).getNextStartedActivity();
		assertEquals(TsouNewsDetailsActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("63", company.getStringExtra("ExtraID"));
		// An ad click at position 0 opens a web page whose address ends with the first ad's id.
		AdapterView<?> ads = (AdapterView<?>) home.findViewById(R.id.adGallery);
		ads.performItemClick(null, 0, 0);
		Intent ad = shadowOf(home).getNextStartedActivity();
		assertTrue(ad.getStringExtra("ExtraWebUrl").endsWith("Adv_Page?id=1"));
	}

	/** Home views given fewer channels than they have places for show those, each opening its page; the rest stays empty. */
	@Test
	public void homeViewsShowAShortChannelList() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainHomeActivity.class)
				.putExtra("ExtraTitleBarAble", false).putExtra("ExtraHasBack", false);
		MainHomeActivity home = Host.launch(MainHomeActivity.class, intent);
		assertTrue(shows(home, "生活圈"));
		// A result of only the first two server channels, marked as a menu result, fed to fresh
		// views that have more places than that.
		AsyncResult<ChannelBean> two = new AsyncResult<ChannelBean>();
		two.list = new ArrayList<ChannelBean>(AppShareData.channelList.subList(0, 2));
		two.msg = TypeConstant.MENU;
		OtherView other = new OtherView(home);
		other.setData(two);
		GridView grid1 = (GridView) ((ViewGroup) other.findViewById(R.id.ll1)).getChildAt(0).findViewById(R.id.gv_normal);
		assertEquals(2, grid1.getAdapter().getCount());
		final ViewGroup ll2 = (ViewGroup) other.findViewById(R.id.ll2);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ll2.getChildCount() == 2; // the (empty) channel grid, then the companies
			}
		}));
		LineView line = new LineView(home);
		line.setData(two);
		// With two channels, LineView fills image2 and image3 with chids 101 and 102 and hides
		// image1 and image4.
		String[] chids = { null, "101", "102", null };
		int[] images = { R.id.image1, R.id.image2, R.id.image3, R.id.image4 };
		for (int i = 0; i < images.length; i++) {
			View image = line.findViewById(images[i]);
			// Each image must be visible exactly when it has a channel, and only those are
			// clicked.
			assertEquals(chids[i] != null, image.getVisibility() == View.VISIBLE);
			if (chids[i] != null) {
				image.performClick();
				assertEquals(chids[i], shadowOf(home).getNextStartedActivity().getStringExtra("ExtraChid"));
			}
		}
	}

	/** The banner shows two ads that share a picture, and a new list of ads given later. */
	@Test
	public void bannerShowsAdsSharingAPictureAndANewList() throws Exception {
		// The opened list only serves as the banner's context.
		TsouListActivity a = openList("news", "101", "新闻资讯");
		final ADLayout banner = new ADLayout(a);
		// Two ads with the same logo: the banner must still build its gallery and show one dot per
		// ad, not per picture.
		banner.setDataSource(Arrays.asList(ad("1", "ad1.jpg"), ad("2", "ad1.jpg")));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getADGallery().getAdapter() != null;
			}
		}));
		assertEquals(2, banner.getADPointLayout().getChildCount());
		// A second data source replaces the first: the gallery drops to one item, the ad with id
		// 3.
		banner.setDataSource(Arrays.asList(ad("3", "ad3.jpg")));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getADGallery().getAdapter().getCount() == 1;
			}
		}));
		assertEquals("3", ((ADBean) banner.getADGallery().getAdapter().getItem(0)).getId());
	}

	private static ADBean ad(String id, String logo) {
		ADBean ad = new ADBean();
		ad.setId(id);
		ad.setLogo(logo);
		return ad;
	}

	/** A news channel pages with load-more until the server has no more, and opens an item. */
	@Test
	public void newsListPagesToTheEndAndOpensAnItem() throws Exception {
		TsouListActivity a = openList("news", "101", "新闻资讯");
		final XListView list = (XListView) a.findViewById(R.id.xListView);
		assertTrue(rows(list, 10)); // a page of 10, between the ad row and the footer
		// The first footer click loads a second page of 4 items, so the list grows from 10 to 14.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(rows(list, 14));
		// The next click gets nothing back: the footer says it is done and the count stays 14
		// items plus header and footer, 16.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(ends(list));
		assertEquals(16, list.getAdapter().getCount());
		// Position 2 is the second item, so its details open with id 2.
		list.performItemClick(null, 2, 0); // header is the ad row
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TsouNewsDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("ExtraID"));
		// its items' logos load from the image address
		final XImageView logo = (XImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.news_item_image);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return logo.getBackground() != null;
			}
		}));
		assertTrue(ImageLoader.getInstance().getMemoryCache().keys().toString().contains("upload/news2.jpg"));
		// a row of an item without logo (3) reused for one with a logo (4) shows the logo at its width
		View row = list.getAdapter().getView(3, null, list);
		int width = list.getAdapter().getView(4, null, list).findViewById(R.id.news_item_image).getLayoutParams().width;
		// Reusing the logo-less row must give the logo the same width as a freshly built row for
		// item 4.
		assertEquals(width, list.getAdapter().getView(4, row, list).findViewById(R.id.news_item_image).getLayoutParams().width);
	}

	/** Grid rows reused for other items show only those items: a product without price, a last row of sub-channels. */
	@Test
	public void reusedGridRowsShowOnlyTheirOwnItems() throws Exception {
		TsouListActivity a = openList("product", "103", "特色产品");
		XListView list = (XListView) a.findViewById(R.id.xListView);
		// Three products, two a row, make two rows between header and footer.
		assertTrue(rows(list, 2)); // 3 products, two a row
		// A product with a title only and no price.
		ImageListBean noPrice = new ImageListBean();
		noPrice.setTitle("竹编果盘");
		((TsouAdapter<ImageListBean>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.refresh(Arrays.asList(noPrice));
		// The first row holds two priced products; the row after it holds the added item.
		View row = list.getAdapter().getView(1, null, list); // 高山云雾茶 ￥98, 土蜂蜜 ￥68
		// Building that next row into the first row's view must not keep the old price of 68.
		String other = Host.dump(list.getAdapter().getView(2, row, list));
		assertTrue(other, other.contains("竹编果盘") && !other.contains("￥68"));

		// the sub-channels of 生活圈 three a row, as a menu channel of typeid 2 shows them
		TsouListView menu = new TsouListView(a, new Skip(a).getListIntent("menu", "2", "106", "生活圈"));
		list = (XListView) menu.findViewById(R.id.xListView);
		assertTrue(rows(list, 2));
		row = list.getAdapter().getView(1, null, list);
		// All three pictures in a row get the same height.
		int height = row.findViewById(R.id.imageViewList).getLayoutParams().height;
		assertEquals(height, row.findViewById(R.id.imageViewList1).getLayoutParams().height);
		assertEquals(height, row.findViewById(R.id.imageViewList2).getLayoutParams().height);
		// The second row holds fewer sub-channels than the first, so the titles left in the reused
		// row must be gone.
		other = Host.dump(list.getAdapter().getView(2, row, list));
		assertTrue(other, other.contains("预订") && !other.contains("周边商家") && !other.contains("二手市场"));
	}

	/** A menu channel shows one page per sub-channel. */
	@Test
	public void menuChannelShowsPagesOfItsSubChannels() throws Exception {
		// The first page of the menu pager shows the first sub-channel's news; the tab titles name
		// all the sub-channels.
		TsouListActivity a = openList("menu", "106", "生活圈");
		assertTrue(shows(a, "老街修缮完工"));
		String screen = Host.dump(a.getWindow().getDecorView());
		assertTrue(screen, screen.contains("本地新闻") && screen.contains("周边商家") && screen.contains("二手市场"));
		((MenuViewPager) a.findViewById(R.id.menuViewPager)).getViewPager().setCurrentItem(1);
		assertTrue(shows(a, "老街小吃店"));
		assertEquals("1062", StaticConstant.searchChid);
		// the bookings: title, contact, phone (to the dialer), status and the booked items
		((MenuViewPager) a.findViewById(R.id.menuViewPager)).getViewPager().setCurrentItem(3);
		assertTrue(shows(a, "农家乐双人套餐"));
		screen = Host.dump(a.getWindow().getDecorView());
		assertTrue(screen, screen.contains("张三") && screen.contains("已确认") && screen.contains("到店日期：")
				&& screen.contains("2024-06-01"));
		a.findViewById(R.id.book_tel).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900001111", dial.getDataString());
		assertTrue(screen, !screen.contains("取消预订"));
		// a row reused for another booking shows that booking's items and contact; a row tap opens nothing
		View row = a.findViewById(R.id.book_tel);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int first = list.getPositionForView(row);
		// Tapping a booking row starts no activity.
		list.performItemClick(row, first, 0);
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		String other = Host.dump(list.getAdapter().getView(first + 2, row, list)); // 土蜂蜜: no phone, no items
		assertTrue(other, other.contains("土蜂蜜") && !other.contains("李四") && !other.contains("到店日期"));
		// The booking after the first has its own items, contact and note, and no count of people.
		other = Host.dump(list.getAdapter().getView(first + 1, row, list));
		assertTrue(other, other.contains("温泉门票") && other.contains("13800002222") && other.contains("备注：")
				&& !other.contains("人数"));
	}

	/** Unknown channel: the server answers [] and the list shows its empty text; an unknown type shows retry. */
	@Test
	public void emptyAndFailedListsShowTheirTexts() throws Exception {
		// Channel 999 gets an empty answer, so the empty text shows; the type video gets the retry
		// text instead.
		TsouListActivity a = openList("news", "999", "无");
		assertTrue(shows(a, a.getString(R.string.data_load_empty)));
		TsouListActivity b = openList("video", "101", "视频");
		assertTrue(shows(b, b.getString(R.string.data_load_try)));
	}

	/** The configured channel's search button searches that channel; an empty word is refused; history kept. */
	@Test
	public void searchFromChannelFindsItsItemsAndKeepsHistory() throws Exception {
		TsouListActivity a = openList("news", "101", "新闻资讯");
		// The channel list shows its search button, and the search page opened from it gets the
		// channel 101.
		assertEquals(View.VISIBLE, a.findViewById(R.id.home_search).getVisibility());
		a.findViewById(R.id.home_search).performClick();
		MainSearchActivity s = Host.next(a);
		assertEquals("101", s.getIntent().getStringExtra("ExtraChid"));
		DatabaseManager.getInstance(s).delete(0);

		((EditText) s.findViewById(R.id.search_EditText)).setText("  ");
		s.findViewById(R.id.search_button).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		((EditText) s.findViewById(R.id.search_EditText)).setText("4条");
		s.findViewById(R.id.search_button).performClick();
		assertTrue(shows(s, "县城新闻第14条"));
		XListView results = (XListView) s.findViewById(R.id.xListView);
		results.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(ends(results));
		assertEquals(2, results.getAdapter().getCount() - 1);
		// There is no header in the results, so position 0 is the first result and opens its
		// details.
		results.performItemClick(null, 0, 0);
		assertEquals(TsouNewsDetailsActivity.class.getName(), nextClass(s));
		// The searched word is stored in the history table.
		Cursor c = DatabaseManager.getInstance(s).history_select(false, 1);
		assertTrue(c.moveToNext());
		assertEquals("4条", c.getString(c.getColumnIndex("searchtext")));
		c.close();
	}

	/** The search tab searches all modules. */
	@Test
	public void searchTabSearchesAllModules() throws Exception {
		// Opened with no intent, as the search tab: no channel is given and the search spans all
		// modules, shops and news alike.
		MainSearchActivity s = Host.launch(MainSearchActivity.class, null);
		((EditText) s.findViewById(R.id.search_EditText)).setText("老街");
		s.findViewById(R.id.search_button).performClick();
		assertTrue(shows(s, "老街小吃店"));
		assertTrue(Host.dump(s.getWindow().getDecorView()).contains("老街修缮完工"));
	}

	/** saveBitMap saves the picture from the image address to a file and says so. */
	@Test
	public void saveBitMapWritesTheFileAndToasts() throws Exception {
		// The folder exists before saving; after the toast that names the folder, exactly one file
		// is in it.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image");
		dir.mkdirs();
		AsyncImageLoaderToFileSoftReference loader = new AsyncImageLoaderToFileSoftReference(dir.getPath());
		// Pictures come from the address in the system property tsou.image.
		String url = System.getProperty("tsou.image") + "news1a.jpg";
		loader.saveBitMap(url, 1000, new android.app.ProgressDialog(RuntimeEnvironment.getApplication()),
				ToastShow.getInstance(RuntimeEnvironment.getApplication()));
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已保存至/sdcard/image 目录".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals(1, dir.list().length);
	}

	/** Region tables come from raw/city, by parent. */
	@Test
	public void regionTablesAreFilledByParent() throws Exception {
		// Two provinces, two cities under 320000 and three areas under 320500.
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		Cursor p = db.province_select();
		assertEquals(2, p.getCount());
		p.close();
		Cursor c = db.city_select("320000");
		assertEquals(2, c.getCount());
		c.close();
		Cursor a = db.area_select("320500");
		assertEquals(3, a.getCount());
		a.close();
	}

	/** saveBitMap of a picture the server hasn't, or into a folder that is a file, says it failed and closes the wait. */
	@Test
	public void saveBitMapSaysWhenItFails() throws Exception {
		// A plain file is created where the loader expects its folder.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image");
		assertTrue(file.createNewFile());
		AsyncImageLoaderToFileSoftReference loader = new AsyncImageLoaderToFileSoftReference(file.getPath());
		android.app.ProgressDialog progress = new android.app.ProgressDialog(RuntimeEnvironment.getApplication());
		// Two failing cases: a picture missing on the server, and a valid picture that cannot be
		// written because the folder path is a file.
		for (String url : new String[] { Host.server.base() + "MobiSoftManage/missing/news1a.jpg",
				System.getProperty("tsou.image") + "news1a.jpg" }) {
			// Clearing toasts first keeps the previous case's failure text from passing this one.
			ShadowToast.reset();
			loader.saveBitMap(url, 1000, progress, ToastShow.getInstance(RuntimeEnvironment.getApplication()));
			assertTrue(Host.waitFor(() -> "图片保存失败!".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(progress.isShowing());
		}
	}

	/** loadBitmap and loadSingleBitmap hand over the pictures they download, and keep them for the next call. */
	@Test
	public void loadBitmapHandsOverDownloadedPictures() throws Exception {
		AsyncImageLoaderToFileSoftReference loader = new AsyncImageLoaderToFileSoftReference(
				new File(RuntimeEnvironment.getApplication().getCacheDir(), "image").getPath());
		String a = System.getProperty("tsou.image") + "news1a.jpg";
		final Bitmap[] got = new Bitmap[2];
		// Neither picture is held yet, so both calls return null and hand the bitmaps over through
		// their callbacks later.
		assertNull(loader.loadBitmap(a, "", 1000, (bitmap, url) -> got[0] = bitmap));
		assertNull(loader.loadSingleBitmap(System.getProperty("tsou.image") + "news1b.jpg", 1000,
				(bitmap, url) -> got[1] = bitmap));
		assertTrue(Host.waitFor(() -> got[0] != null && got[1] != null));
		// After the download, the same address returns its bitmap at once, even with no callback.
		assertNotNull(loader.loadBitmap(a, "", 1000, null));
	}
}
