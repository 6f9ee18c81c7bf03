/*
 * Checks the details screens for news, shows, images, group-buys and products, reached from the
 * home grid, from search or through Skip, against Host's server. The open helper walks home grid,
 * channel list, matching row, details. Other helpers wait for text, log in when a screen sends a
 * guest to LoadOrRegister, pick up started activities, read the toast a click causes, and query
 * the server directly to check what a click stored. Some tests point the tsou.server property at a
 * slow, silent or closed address and restore it in finally. These check that a slow answer does
 * not hold up the screen and that a failure shows a toast.
 */
package tsou.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import photoview.AlbumActivity;
import tsou.host.Host;
import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.bean.MyCommentsBean;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * Each test starts as a guest; the tests that need a user go through login(from).
	 */
	@Before
	public void setUp() throws Exception {
		Host.startStubs();
		AppShareData.userId = "";
	}

	/** Home grid (0: first row, 1: second) → channel list → the item titled title → its details. */
	private Activity open(int row, int pos, String title) throws Exception {
		// Each call launches a new tab host, so a test can open several items in turn.
		MainTabhostActivity main = Host.launch(MainTabhostActivity.class, null);
		final Activity home = main.getLocalActivityManager().getCurrentActivity();
		// A null text waits only until the home grid view exists.
		waitText(home, null);
		((GridView) home.findViewById(row == 0 ? R.id.ll1 : R.id.ll2).findViewById(R.id.gv_normal)).getChildAt(pos)
				.performClick();
		// The grid cell starts the channel list, whose rows load asynchronously, so the title is
		// awaited.
		Activity list = Host.next(home);
		waitText(list, title);
		ListView lv = (ListView) list.findViewById(R.id.xListView);
		// Only laid-out children are searched, so the item must appear in the list's first rows. A
		// row can hold two items, with textViewList1 and imageViewList1 as the second. The
		// matching item's picture is clicked, or else the row is clicked as a list item with id 0.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View row1 = lv.getChildAt(i);
			if (Host.dump(row1).contains(title)) {
				TextView right = (TextView) row1.findViewById(R.id.textViewList1);
				View image = row1.findViewById(right != null && title.equals(right.getText().toString())
						? R.id.imageViewList1 : R.id.imageViewList);
				if (image != null) {
					image.performClick(); // ProductAdapter: the picture opens the item
				} else {
					lv.performItemClick(row1, i, 0);
				}
			}
		}
		// Host.next takes the activity the click started; its title is then awaited.
		Activity details = Host.next(list);
		waitText(details, title);
		return details;
	}

	private static boolean waitText(final Activity a, final String text) throws Exception {
		return Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text == null ? a.findViewById(R.id.gv_normal) != null : text(a).contains(text);
			}
		});
	}

	private static String text(Activity a) {
		return Host.dump(a.getWindow().getDecorView());
	}

	/** Where a details screen sends a guest: LoadOrRegister that closes after logging in. */
	private static void login(Activity from) throws Exception {
		// The guest's click must have started LoadOrRegister with Extra TASK_FINISH, so a good
		// login closes it and leaves the same details screen in front. zhangsan's id is "1".
		final LoadOrRegister l = Host.next(from);
		assertEquals(LoadOrRegister.TASK_FINISH, l.getIntent().getIntExtra("Extra", -1));
		((EditText) l.findViewById(R.id.load_userName_edit)).setText("zhangsan");
		((EditText) l.findViewById(R.id.load_userPw_edit)).setText("123456");
		l.findViewById(R.id.userload_login).performClick();
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.isFinishing();
			}
		}));
		assertEquals("1", AppShareData.userId);
	}

	/**
	 * Waits until another activity has been started, using peek so it is not consumed; Host.next
	 * then takes it.
	 */
	private static <T extends Activity> T started(final Activity a) throws Exception {
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return Host.next(a);
	}

	/**
	 * The reset means the wait sees only a toast caused by this click. If none comes in time, the
	 * latest toast text is null.
	 */
	private static String toastAfter(View click) throws Exception {
		ShadowToast.reset();
		click.performClick();
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Asks the server directly. The \A delimiter makes the whole body one token, and an empty body
	 * gives "".
	 */
	private static String server(String request) throws Exception {
		Scanner s = new Scanner(new URL(Host.server.base() + "MobiSoft/" + request).openStream(), "UTF-8");
		return s.useDelimiter("\\A").hasNext() ? s.next() : "";
	}

	/**
	 * The page's picture calls window.js2java.imageIndex(i). The device's WebView (API 17+, the app's
	 * target 17+) lets the page reach only methods marked @JavascriptInterface; the page reads no local files.
	 */
	private static void tapPicture(Activity a, int i) throws Exception {
		// The bridge object registered as js2java is looked up, checked for the annotation, and
		// its imageIndex is invoked by reflection, in place of running page script.
		WebView web = (WebView) a.findViewById(R.id.news_webview);
		assertTrue(a.getApplicationInfo().targetSdkVersion >= 17);
		assertFalse(web.getSettings().getAllowFileAccess());
		Object bridge = shadowOf(web).getJavascriptInterface("js2java");
		Method m = bridge.getClass().getMethod("imageIndex", int.class);
		assertTrue(m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
		m.invoke(bridge, i);
	}

	@Test
	public void newsFromHomeShowsItemPageAndFirstComment() throws Exception {
		// First grid cell of the first row, news item 1.
		Activity d = open(0, 0, "县城新闻第1条");
		assertTrue(d instanceof TsouNewsDetailsActivity);
		assertTrue(waitText(d, "李四")); // the first comment's user, by name once User_Json answers
		assertTrue(text(d), text(d).contains("2024-05-27 09:30\n") && text(d).contains("写得好！"));
		WebView web = (WebView) d.findViewById(R.id.news_webview);
		// The page comes from the server's News_Content with the item's id.
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("MobiSoft/News_Content?id=1"));
		// the device's WebView tells CallClient when the page starts and is done
		WebViewClient client = shadowOf(web).getWebViewClient();
		ViewSwitcher switcher = (ViewSwitcher) d.findViewById(R.id.viewSwitcherWebLayout);
		// The client's callbacks are called by hand: the switcher shows child 0 while the page
		// loads and child 1 once it is done.
		client.onPageStarted(web, url, null);
		assertEquals(0, switcher.getDisplayedChild());
		client.onPageFinished(web, url);
		assertEquals(1, switcher.getDisplayedChild());
	}

	@Test
	public void showImageAndGroupDetailsShowTheirItems() throws Exception {
		// Second grid row, fifth cell.
		Activity show = open(1, 4, "春季农产品展销会");
		assertTrue(show instanceof TsouShowDetailsActivity);
		// a picture tapped in the page shows in the screen's gallery, which saves it and has the media store scan it
		tapPicture(show, 1);
		// Index 1 shows the second of the item's two pictures.
		assertTrue(waitText(show, "2/2"));
		assertTrue(toastAfter(show.findViewById(R.id.btn_save)).startsWith("已保存至"));
		// The saved file goes to MediaScannerConnection, and no ACTION_MEDIA_MOUNTED broadcast is
		// sent.
		String scanned = ShadowMediaScannerConnection.getSavedPaths().toString();
		assertTrue(scanned, scanned.endsWith("/image/show91b.jpg]"));
		assertFalse(shadowOf(show.getApplication()).getBroadcastIntents().toString().contains(Intent.ACTION_MEDIA_MOUNTED));

		Activity image = open(0, 1, "古镇夜景");
		assertTrue(image instanceof TsouImageDetailsActivity);
		// This image has no comments yet, so the no-comment text shows.
		assertTrue(waitText(image, image.getString(R.string.text_no_comment)));
		tapPicture(image, 0);
		assertTrue(started(image) instanceof AlbumActivity);
		View send = image.findViewById(R.id.btn_express);
		assertEquals(View.VISIBLE, send.getVisibility());
		((EditText) image.findViewById(R.id.edit_text_comment)).setText("夜景真美");
		// A guest's send leads to the login first; after the login the same send posts the
		// comment.
		send.performClick();
		login(image);
		assertEquals("评论成功", toastAfter(send));
		assertTrue(waitText(image, "夜景真美"));
		Activity group = open(1, 3, "温泉门票");
		assertTrue(group instanceof TsouGroupDetailsActivity);
		assertTrue(text(group), waitText(group, "79"));
		tapPicture(group, 0);
		assertTrue(started(group) instanceof AlbumActivity);
		group.findViewById(R.id.btn_buy).performClick(); // group-buy: buy now (logged in above)
		assertTrue(started(group) instanceof MainShopcartActivity);
		// The cart entry for item 52 is marked as a group-buy with isgroup 1.
		assertTrue(server("Cart_List?uid=1").contains("\"iid\":\"52\",\"isgroup\":\"1\""));
		// For a group-buy without a logo, the logo view is gone.
		Activity noLogo = open(1, 3, "山泉漂流"); // a group-buy without a picture of its own
		assertTrue(text(noLogo), waitText(noLogo, "60.0元"));
		assertEquals(View.GONE, noLogo.findViewById(R.id.img_logo_news).getVisibility());
	}

	@Test
	public void commentNeedsLoginRefusesEmptyAndLongThenShowsNewest() throws Exception {
		Activity d = open(0, 0, "县城新闻第2条");
		// News item 2 starts with no comments.
		waitText(d, d.getString(R.string.text_no_comment));
		EditText edit = (EditText) d.findViewById(R.id.edit_text_comment);
		View send = d.findViewById(R.id.btn_express);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		login(d);

		// An empty text gives the text_no_comment_notice dialog.
		send.performClick();
		Host.idle(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.text_no_comment_notice), shadowOf(dialog).getMessage().toString());
		// 201 NULs, each replaced by one character, make a text one past the 200 limit.
		edit.setText(new String(new char[201]).replace('\0', '好'));
		send.performClick();
		Host.idle(100);
		assertEquals("评论长度不得多于200字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		edit.setText("新闻二的评论");
		// the server is slow to send the newest comment's user logo: the screen keeps answering meanwhile
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			if (ex.getRequestURI().getPath().endsWith("User_Logo")) {
				LockSupport.parkNanos(3000000000L); // 3 s
			}
			// substring(1) drops the leading slash of the request, since base() already ends with
			// one: /MobiSoft/x becomes base + MobiSoft/x.
			ex.getResponseHeaders().set("Location", Host.server.base() + ex.getRequestURI().toString().substring(1));
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		slow.start();
		String base = System.getProperty("tsou.server");
		System.setProperty("tsou.server", "http://127.0.0.1:" + slow.getAddress().getPort() + "/MobiSoft/");
		try {
			assertEquals("评论成功", toastAfter(send));
			// For 5 s the main looper is idled in 16 ms slices, and the longest slice is kept. A
			// logo fetch on the main thread would make one slice last about 3 s, over the 1000 ms
			// limit.
			long longest = 0;
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end;) {
				long t = System.currentTimeMillis();
				Host.idle(16);
				longest = Math.max(longest, System.currentTimeMillis() - t);
			}
			assertTrue(waitText(d, "新闻二的评论"));
			assertTrue("the screen was held " + longest + " ms", longest < 1000);
		} finally {
			System.setProperty("tsou.server", base);
			slow.stop(0);
		}
		// Back on Host's server, the comments for news 2 now include one from user 1.
		assertTrue(server("BlogRe_List?iid=2&type=news&page=1").contains("\"uid\":\"1\""));
	}

	@Test
	public void commentAreaListsAndPagesComments() throws Exception {
		// Eleven comments, c1 to c11, are posted on news 3 as user 2 before the screen opens, so
		// the list takes two pages.
		for (int i = 1; i <= 11; i++) {
			server("BlogRe_Local?obj.uid=2&obj.iid=3&obj.type=news&obj.title=t&obj.content=c" + i);
		}
		Activity d = open(0, 0, "县城新闻第3条");
		waitText(d, "c11");
		d.findViewById(R.id.layout_hot_comment).performClick();
		Activity list = Host.next(d);
		assertTrue(list instanceof DetailCommentActivity);
		final ListView lv = (ListView) list.findViewById(R.id.xListView);
		// The adapter's count includes header and footer views, so each expected count adds them.
		final int headers = lv.getHeaderViewsCount() + lv.getFooterViewsCount();
		assertTrue(Host.waitFor(count(lv, headers + 10)));
		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		// Page one holds ten comments, newest first, so after the footer loads page two the
		// eleventh data row is c1.
		assertTrue(Host.waitFor(count(lv, headers + 11)));
		assertEquals("c1", ((MyCommentsBean) lv.getAdapter().getItem(lv.getHeaderViewsCount() + 10)).getContent());
		more.performClick(); // page 3 is empty: the end
		final TextView hint = (TextView) more.findViewById(R.id.xlistview_footer_hint_textview);
		final String done = list.getString(R.string.xlistview_footer_hint_done);
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hint.getText().toString().equals(done);
			}
		}));
		// The empty third page adds no rows.
		assertEquals(headers + 11, lv.getAdapter().getCount());
	}

	/**
	 * A condition for Host.waitFor: the adapter's count, headers included, equals n.
	 */
	private static Callable<Boolean> count(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == n;
			}
		};
	}

	@Test
	public void collectAndShareNeedLoginThenWork() throws Exception {
		Activity d = open(0, 0, "县城新闻第1条");
		View collect = d.findViewById(R.id.btn_news_collection);
		collect.performClick();
		login(d);
		assertEquals("收藏成功", toastAfter(collect));
		// The server's collection list for user 1 now holds infoid 1.
		assertTrue(server("Collect_List?uid=1").contains("\"infoid\":\"1\""));
		assertEquals("您已收藏过", toastAfter(collect));

		d.findViewById(R.id.btn_news_share).performClick();
		// Sharing starts a chooser; its wrapped intent carries the title and the page URL in
		// EXTRA_TEXT.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("县城新闻第1条") && shared.endsWith("MobiSoft/News_Content?id=1"));
	}

	@Test
	public void voteChecksChoiceAndShowsAnswers() throws Exception {
		Activity d = open(0, 0, "县城新闻第1条");
		final RadioGroup rg = (RadioGroup) d.findViewById(R.id.rg_vote);
		// The three vote options load asynchronously.
		Host.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rg.getChildCount() == 3;
			}
		});
		View vote = d.findViewById(R.id.content_vote);
		// No choice gives a prompt, and option 2 is refused as closed. Option 0 works after login,
		// bringing the server's count to 13, and a second vote is refused.
		assertEquals("请选择投票选项", toastAfter(vote));
		rg.getChildAt(2).performClick();
		assertEquals("该选项未开启", toastAfter(vote));
		rg.getChildAt(0).performClick();
		vote.performClick();
		login(d);
		assertEquals("投票成功", toastAfter(vote));
		assertTrue(server("Vote_Opinion?id=1").contains("\"click\":13"));
		assertEquals("不能重复投票", toastAfter(vote));
	}

	@Test
	public void imageVoteSaysFailedWhenTheServerDoesNotAnswer() throws Exception {
		// the search tab finds the picture that has a vote (its list item's typeid)
		MainSearchActivity s = Host.launch(MainSearchActivity.class, null);
		((EditText) s.findViewById(R.id.search_EditText)).setText("油菜花海");
		// The search finds the picture; its first result opens TsouImageDetailsActivity with one
		// vote option.
		s.findViewById(R.id.search_button).performClick();
		final ListView results = (ListView) s.findViewById(R.id.xListView);
		assertTrue(Host.waitFor(() -> Host.dump(results).contains("油菜花海")));
		results.performItemClick(null, 0, 0);
		Activity d = Host.next(s);
		assertTrue(d instanceof TsouImageDetailsActivity);
		final RadioGroup rg = (RadioGroup) d.findViewById(R.id.rg_vote);
		assertTrue(Host.waitFor(() -> rg.getChildCount() == 1));
		rg.getChildAt(0).performClick();
		View vote = d.findViewById(R.id.content_vote);
		vote.performClick();
		login(d);
		// After the login the vote request goes to a closed port, so the failure toast must show;
		// the address is restored in finally.
		String base = System.getProperty("tsou.server");
		System.setProperty("tsou.server", "http://127.0.0.1:1/MobiSoft/"); // nothing listens there
		try {
			assertEquals("投票失败", toastAfter(vote));
		} finally {
			System.setProperty("tsou.server", base);
		}
	}

	@Test
	public void pictureIndexOpensAlbumThatSaves() throws Exception {
		// Index 1 opens the album at the second of two pictures. Paging to 0 updates the counter,
		// and download saves the picture.
		TsouNewsDetailsActivity d = (TsouNewsDetailsActivity) open(0, 0, "县城新闻第1条");
		tapPicture(d, 1);
		AlbumActivity album = started(d);
		assertTrue(text(album).contains("县城新闻第1条") && text(album).contains("2/2"));
		((ViewPager) album.findViewById(R.id.vp_pager)).setCurrentItem(0);
		assertTrue(text(album).contains("1/2"));
		assertTrue(toastAfter(album.findViewById(R.id.vp_download)).startsWith("已保存至"));
	}

	@Test
	public void productCountCartAndBuyNow() throws Exception {
		Activity d = open(0, 2, "高山云雾茶");
		assertTrue(d instanceof TsouProductDetailsActivity);
		// The product shows a price of 98.0 and a comment count of 0.
		assertTrue(waitText(d, "¥98.0"));
		assertEquals("0", ((TextView) d.findViewById(R.id.text_comment_count)).getText().toString());
		tapPicture(d, 0);
		assertTrue(started(d) instanceof AlbumActivity);
		View cart = d.findViewById(R.id.btn_add_cart);
		cart.performClick();
		login(d);
		assertEquals("已加入购物车", toastAfter(cart));
		// User 1's cart now holds item 41, and buy now opens the cart screen.
		assertTrue(server("Cart_List?uid=1").contains("\"iid\":\"41\""));
		d.findViewById(R.id.btn_buy).performClick();
		assertTrue(started(d) instanceof MainShopcartActivity);
	}

	@Test
	public void productWithoutPriceCannotBeBought() throws Exception {
		Activity d = open(0, 2, "手工竹篮");
		// A product with no price refuses add-to-cart with a toast, even for a guest.
		waitText(d, "暂无报价");
		assertEquals("该商品暂无报价，无法购买", toastAfter(d.findViewById(R.id.btn_add_cart)));
	}

	/** The book button is wired only for APP_CID 2861; the screen's own click handler runs the booking. */
	@Test
	public void bookingRefusesEmptyPhoneThenBooks() throws Exception {
		TsouProductDetailsActivity d = (TsouProductDetailsActivity) open(0, 2, "土蜂蜜");
		View book = d.findViewById(R.id.rl_book);
		// onClick is called directly with the view. The first call sends the guest to log in; the
		// second opens the booking dialog.
		d.onClick(book);
		login(d);
		d.onClick(book);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.book_name)).setText("张三");
		// With the phone empty, the phone field gets an error rather than a toast; once a phone is
		// typed, the booking succeeds.
		dialog.findViewById(R.id.bt_book).performClick();
		assertEquals("电话不能为空", ((EditText) dialog.findViewById(R.id.book_tel)).getError().toString());
		((EditText) dialog.findViewById(R.id.book_tel)).setText("13900001111");
		assertEquals("预约成功", toastAfter(dialog.findViewById(R.id.bt_book)));
	}
}
