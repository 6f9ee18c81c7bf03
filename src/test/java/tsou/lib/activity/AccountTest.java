/*
 * Runs the account screens end to end under Robolectric against the server that Host.startStubs
 * brings up. Each test starts as a guest with an empty AppShareData.userId, launches a screen
 * through Host and clicks views by id. It reads the outcome from the latest toast or from the
 * window's text as Host.dump renders it. Asynchronous work is awaited with Host.waitFor or given
 * fixed time with Host.idle, and screens opened by a click are taken with Host.next. The tests
 * depend on data the server already holds, such as the users zhangsan (id 1) and lisi, user 2's
 * shares and user 1's two orders.
 */
package tsou.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tsou.host.Host;
import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouBean;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.Skip;

/** Issue 6: login and register, personal center, collections, comments, cart, orders. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs before each test. userId is a static field, so clearing it keeps a login in one test
	 * from carrying into the next.
	 */
	@Before
	public void setUp() throws Exception {
		Host.startStubs();
		AppShareData.userId = "";
	}

	/**
	 * The tab host keeps the current tab's screen in its LocalActivityManager, so after a tab
	 * switch or a login this is where the new screen appears.
	 */
	private static Activity tab(MainTabhostActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Returns all visible text of the window; the assertions search it with contains.
	 */
	private static String text(Activity a) {
		return Host.dump(a.getWindow().getDecorView());
	}

	/**
	 * Polls until the text contains s and returns Host.waitFor's result, so false means the text
	 * never showed within the wait.
	 */
	private static boolean shows(Activity a, String s) throws Exception {
		return Host.waitFor(() -> text(a).contains(s));
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * The toast is reset first, so the wait cannot end at once on a toast left by an earlier
	 * attempt.
	 */
	private static void login(LoadOrRegister load, String name, String pw) throws Exception {
		type(load, R.id.load_userName_edit, name);
		type(load, R.id.load_userPw_edit, pw);
		ShadowToast.reset();
		load.findViewById(R.id.userload_login).performClick();
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** The position of the list's row that shows text, and that row as its adapter makes it. */
	private static int find(ListView list, String text) {
		// Each position is rendered afresh with a null convertView, so rows beyond the laid-out
		// ones are searched too; the first match wins.
		for (int i = 0; i < list.getCount(); i++) {
			if (Host.dump(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		// A missing row fails with the whole list's text, so the failure shows what the list held
		// instead.
		throw new AssertionError(text + " not in " + Host.dump(list));
	}

	/**
	 * Returns a newly made row rather than the one on screen. Clicks on its children reach
	 * whatever listeners the adapter sets in getView.
	 */
	private static View row(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		return list.getAdapter().getView(find(list, text), null, list);
	}

	private static void click(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.listView);
		int i = find(list, text);
		// Fires the list's item-click listener with position and id both set to i.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The personal tab asks to log in; empty and wrong passwords are refused; then the center shows the user; logout. */
	@Test
	public void personalTabLogsInAndOut() throws Exception {
		// Launched with no intent. Index 4 of the bottom bar is the personal tab, which for a
		// guest holds LoadOrRegister.
		MainTabhostActivity main = Host.launch(MainTabhostActivity.class, null);
		RadioGroup bar = (RadioGroup) main.findViewById(R.id.buttom_radioGroup);
		((RadioButton) bar.getChildAt(4)).performClick();
		// Gives the tab switch time to put its screen in place before tab(main) reads it.
		Host.idle(200);
		LoadOrRegister load = (LoadOrRegister) tab(main);

		// Three refusals in turn: an empty password, an empty name, then a wrong password the
		// server rejects. Each leaves userId empty and the tab on the login screen.
		login(load, "zhangsan", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login(load, "", "123456");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		login(load, "zhangsan", "12345");
		assertEquals("用户名或密码错误，登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppShareData.userId);
		assertTrue(tab(main) instanceof LoadOrRegister);

		// With the right password the id "1" is stored, and the same tab now holds
		// PersonalCenterActivity, showing both the display name and the login name.
		login(load, "zhangsan", "123456");
		assertEquals("1", AppShareData.userId);
		PersonalCenterActivity center = (PersonalCenterActivity) tab(main);
		assertTrue(shows(center, "张三"));
		assertTrue(text(center).contains("zhangsan"));

		// Logging out clears the id, and the tab goes back to the login screen.
		center.findViewById(R.id.my_logout).performClick();
		Host.idle(200);
		assertEquals("", AppShareData.userId);
		assertTrue(tab(main) instanceof LoadOrRegister);
	}

	/** Register: a second password that differs and a name taken are refused; a new name logs in. */
	@Test
	public void registerRefusesMistakesThenLogsIn() throws Exception {
		// Launched on its own rather than in a tab; the add button switches the same activity to
		// its register fields.
		LoadOrRegister load = Host.launch(LoadOrRegister.class, null);
		load.findViewById(R.id.load_add).performClick();
		type(load, R.id.register_userName_edit, "wangwu");
		type(load, R.id.register_pw_edit, "abc123");
		// The passwords differ only in their last character, so the refusal toast can be read at
		// once, with no wait.
		type(load, R.id.register_pwAgain_edit, "abc124");
		load.findViewById(R.id.register_btn).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		// lisi already exists on the server, so this refusal needs a round trip and is awaited.
		type(load, R.id.register_userName_edit, "lisi");
		type(load, R.id.register_pwAgain_edit, "abc123");
		ShadowToast.reset();
		load.findViewById(R.id.register_btn).performClick();
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("注册失败，用户名已存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", AppShareData.userId);

		// A new name succeeds. The id must match [1-9][0-9]*, so "12" passes and "012" or "0" do
		// not.
		type(load, R.id.register_userName_edit, "wangwu");
		load.findViewById(R.id.register_btn).performClick();
		Host.waitFor(() -> !AppShareData.userId.equals(""));
		assertTrue(AppShareData.userId.matches("[1-9][0-9]*"));
		assertTrue(load.isFinishing()); // TASK_FINISH
	}

	/** TASK_SPECIAL_PERSONAL opens the personal center; from a tab, each login puts its screen into that tab. */
	@Test
	public void loginTasksOpenTheirScreens() throws Exception {
		// With Extra set to TASK_SPECIAL_PERSONAL, a good login finishes this screen and starts
		// the personal center, which Host.next picks up.
		LoadOrRegister load = Host.launch(LoadOrRegister.class, new Intent(RuntimeEnvironment.getApplication(),
				LoadOrRegister.class).putExtra("Extra", LoadOrRegister.TASK_SPECIAL_PERSONAL));
		login(load, "lisi", "654321");
		assertTrue(load.isFinishing());
		assertTrue(shows(Host.next(load), "李四"));

		// Second part: the same login from inside the tab host, once for each task.
		MainTabhostActivity main = Host.launch(MainTabhostActivity.class, null);
		((RadioButton) ((RadioGroup) main.findViewById(R.id.buttom_radioGroup)).getChildAt(4)).performClick();
		Host.idle(200);
		// tags and screens are paired by index. Each tag sent to MainHomeActivity's static handler
		// puts a login screen in the tab, and logging in then replaces it with screens[i].
		int[] tags = { MainTabhostActivity.TagBean.SHARE, MainTabhostActivity.TagBean.COLLECTION,
				MainTabhostActivity.TagBean.COMMENT, MainTabhostActivity.TagBean.SHOPPING };
		Class<?>[] screens = { TypeOtherActivity.class, MainCollectionActivity.class, MainCommentActivity.class,
				MainShopcartActivity.class };
		for (int i = 0; i < tags.length; i++) {
			// Cleared each round, so the tab asks for a login again instead of opening the screen
			// directly.
			AppShareData.userId = "";
			MainHomeActivity.handler.sendEmptyMessage(tags[i]); // the SHARE, COLLECTION... tab
			Host.idle(200);
			login((LoadOrRegister) tab(main), "lisi", "654321");
			assertEquals(screens[i], tab(main).getClass());
		}
	}

	/** My collections: collect a news item (once), see it there; an item opens its details. */
	@Test
	public void collectionsShowWhatWasCollected() throws Exception {
		// User 2 is set directly, with no login; that user's collection list starts empty.
		AppShareData.userId = "2";
		PersonalCenterActivity center = Host.launch(PersonalCenterActivity.class, null);
		center.findViewById(R.id.my_collect).performClick();
		MainCollectionActivity mine = Host.next(center);
		assertTrue(shows(mine, "暂无内容"));

		// Opens news item 3 through Skip, as the app does. A second tap on collect is refused as a
		// duplicate.
		TsouBean bean = new TsouBean();
		bean.setId("3");
		bean.setTitle("县城新闻第3条");
		new Skip(mine).skipToContentActivity(TypeConstant.NEWS, "0", bean);
		TsouNewsDetailsActivity news = Host.next(mine);
		news.findViewById(R.id.btn_news_collection).performClick();
		assertTrue(Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		news.findViewById(R.id.btn_news_collection).performClick();
		assertTrue(Host.waitFor(() -> "您已收藏过".equals(ShadowToast.getTextOfLatestToast())));

		// Item 2 is collected too, so the list holds one row with a logo (2) and one without (3).
		bean.setId("2");
		bean.setTitle("县城新闻第2条");
		new Skip(mine).skipToContentActivity(TypeConstant.NEWS, "0", bean);
		((Activity) Host.next(mine)).findViewById(R.id.btn_news_collection).performClick();
		assertTrue(Host.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));

		// The collection screen is opened again, so it loads the new list.
		center.findViewById(R.id.my_collect).performClick();
		mine = Host.next(center);
		assertTrue(shows(mine, "县城新闻第3条"));
		// the row of the item without logo (3), reused for one with a logo (2), shows the logo at its width
		ListView list = (ListView) mine.findViewById(R.id.listView);
		// A row built for item 3 is passed back as convertView for item 2. Its image must get the
		// same width as in a row built fresh for item 2.
		View row = list.getAdapter().getView(find(list, "县城新闻第3条"), null, list);
		int second = find(list, "县城新闻第2条");
		int width = list.getAdapter().getView(second, null, list).findViewById(R.id.news_item_image).getLayoutParams().width;
		assertEquals(width, list.getAdapter().getView(second, row, list).findViewById(R.id.news_item_image).getLayoutParams().width);
		// Clicking item 3 starts the news details with "3" in ExtraID.
		click(mine, "县城新闻第3条");
		Intent details = shadowOf(mine).getNextStartedActivity();
		assertEquals(TsouNewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("ExtraID"));
	}

	/** My comments: an empty comment is refused; a posted one shows in my comments. */
	@Test
	public void commentsShowWhatWasPosted() throws Exception {
		// The comment is posted as user 2 on news item 2.
		AppShareData.userId = "2";
		TsouBean bean = new TsouBean();
		bean.setId("2");
		bean.setTitle("县城新闻第2条");
		PersonalCenterActivity center = Host.launch(PersonalCenterActivity.class, null);
		new Skip(center).skipToContentActivity(TypeConstant.NEWS, "0", bean);
		TsouNewsDetailsActivity news = Host.next(center);
		// Lets the details screen finish loading before the send button is used.
		Host.idle(500);
		// With the field empty, the refusal comes in a dialog, read from the latest dialog's
		// window.
		news.findViewById(R.id.btn_express).performClick();
		Host.idle(200);
		assertTrue(Host.dump(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("评论内容不能为空"));
		type(news, R.id.edit_text_comment, "梯田真美");
		news.findViewById(R.id.btn_express).performClick();
		// A successful post clears the input field, which is what the wait watches for.
		assertTrue(Host.waitFor(() -> ((EditText) news.findViewById(R.id.edit_text_comment)).length() == 0));

		center.findViewById(R.id.my_message_comment).performClick();
		MainCommentActivity mine = Host.next(center);
		assertTrue(shows(mine, "梯田真美"));
		assertFalse(text(mine).contains("支持家乡建设。"));
	}

	/** The cart: add a product, check out, the order opens unpaid; an empty cart can't be checked out. */
	@Test
	public void cartChecksOutIntoAnOrder() throws Exception {
		// Product 42 is added to user 2's cart; the cart must then show it at 68.00.
		AppShareData.userId = "2";
		PersonalCenterActivity center = Host.launch(PersonalCenterActivity.class, null);
		TsouBean bean = new TsouBean();
		bean.setId("42");
		bean.setTitle("土蜂蜜");
		new Skip(center).skipToContentActivity(TypeConstant.PRODUCT, "0", bean);
		TsouProductDetailsActivity pro = Host.next(center);
		// Allows a second for the product details to load before adding to the cart.
		Host.idle(1000);
		pro.findViewById(R.id.btn_add_cart).performClick();
		assertTrue(Host.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast())));

		center.findViewById(R.id.my_shopping).performClick();
		MainShopcartActivity cart = Host.next(center);
		assertTrue(shows(cart, "土蜂蜜"));
		assertTrue(text(cart).contains("68.00"));
		// Checking out shows the success toast and opens MainOrderActivity, where the new order is
		// unpaid.
		cart.findViewById(R.id.btnOrder).performClick();
		assertTrue(Host.waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast())));
		MainOrderActivity orders = Host.next(cart);
		assertTrue(shows(orders, "土蜂蜜"));
		assertTrue(text(orders).contains("未付款"));
		// The cart total then falls to zero. A second checkout is refused, and that toast is read
		// at once, with no wait.
		assertTrue(shows(cart, "合计：￥0.00"));
		cart.findViewById(R.id.btnOrder).performClick();
		assertEquals("购物车是空的", ShadowToast.getTextOfLatestToast());
	}

	/** Paying an unpaid order goes through PayUtils, which answers unpaid; confirming a sent one refreshes. */
	@Test
	public void ordersPayThroughPayUtilsAndConfirm() throws Exception {
		// User 1 holds two known orders: the first is unpaid, the second waits for receipt to be
		// confirmed.
		AppShareData.userId = "1";
		PersonalCenterActivity center = Host.launch(PersonalCenterActivity.class, null);
		center.findViewById(R.id.my_order).performClick();
		MainOrderActivity orders = Host.next(center);
		assertTrue(shows(orders, "202405210001"));
		// Paying goes through PayUtils, which answers unpaid here. The result is the failure
		// toast, no activity started, and a row still marked unpaid.
		row(orders, "202405210001").findViewById(R.id.pay).performClick();
		assertTrue(Host.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(orders).getNextStartedActivity());
		assertTrue(Host.dump(row(orders, "202405210001")).contains("未付款"));

		// On the sent order the same view reads as confirm receipt. Its dialog's positive button
		// confirms it, and the row is re-rendered until it shows received.
		View confirm = row(orders, "202405240001").findViewById(R.id.pay);
		assertEquals("确认收货", ((TextView) confirm).getText().toString());
		confirm.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> "确认收货成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(Host.waitFor(() -> Host.dump(row(orders, "202405240001")).contains("已收货")));
	}

	/** My shares (TypeOtherActivity) list the user's needs and posts; MORE lists the channels and has settings. */
	@Test
	public void sharesAndMoreScreens() throws Exception {
		// User 2's shares list that user's supply need and post, and leave out the other need the
		// check names.
		AppShareData.userId = "2";
		TypeOtherActivity share = Host.launch(TypeOtherActivity.class, new Skip(RuntimeEnvironment.getApplication())
				.getListIntent(TypeConstant.SHARE, TypeConstant.ID_0, "", "我的分享"));
		assertTrue(shows(share, "供应有机大米"));
		assertTrue(text(share).contains("梯田摄影心得"));
		assertFalse(text(share).contains("供应新鲜竹笋"));

		// Launching the tab host fills AppShareData.channelList, and the wait makes sure it is
		// filled before the MORE screen opens.
		Host.launch(MainTabhostActivity.class, null);
		Host.waitFor(() -> !AppShareData.channelList.isEmpty());
		SpecialMoreActivity more = Host.launch(SpecialMoreActivity.class, null);
		assertTrue(text(more).contains("新闻资讯"));
		// A channel row starts TsouListActivity; the settings menu item starts
		// MainSettingActivity.
		click(more, "新闻资讯");
		assertEquals(TsouListActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		shadowOf(more).clickMenuItem(R.id.action_settings);
		assertEquals(MainSettingActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
