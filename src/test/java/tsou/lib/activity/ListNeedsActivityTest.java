/*
 * Robolectric tests for the supply and demand needs list: paging it, switching between supply and
 * demand, opening details, publishing, and the empty and offline cases. openFromHome reaches the
 * list the way a user does: it launches the start screen, lets it move on to the main tab host,
 * finds the home cell of the needs channel, clicks it and waits until items show. This list has no
 * header row, so item positions start at 0; the helpers count and read items while leaving out the
 * footer.
 */
package tsou.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tsou.host.Host;
import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.bean.ChannelBean;
import tsou.lib.bean.NeedsBean;
import tsou.lib.util.Skip;
import tsou.widget.XListView;

@RunWith(RobolectricTestRunner.class)
public class ListNeedsActivityTest {

	/**
	 * An empty userId makes publishing ask the user to log in first.
	 */
	@Before
	public void setUp() throws Exception {
		Host.startStubs();
		AppShareData.userId = "";
	}

	/** From the start: the home's needs channel, clicked as a user does; the first page shown. */
	private ListNeedsActivity openFromHome() throws Exception {
		AppStart start = Host.launch(AppStart.class, null);
		// Three seconds of idle time let the start screen move on to the main tab host.
		Host.idle(3000);
		final MainTabhostActivity main = Host.next(start);
		final View[] cell = new View[1];
		// A lambda cannot assign a local variable, so the found cell is kept in a one-slot array;
		// it is null until the grids have loaded.
		assertTrue(Host.waitFor(() -> (cell[0] = needsCell(main.getWindow().getDecorView())) != null));
		cell[0].performClick();
		ListNeedsActivity list = Host.next(main);
		// A count above 1 means at least one item besides the footer.
		assertTrue(Host.waitFor(() -> list(list).getAdapter().getCount() > 1));
		return list;
	}

	/**
	 * A depth-first search that returns a freshly built cell for the first needs channel found in
	 * any grid; its items are read as ChannelBean.
	 */
	private static View needsCell(View v) {
		if (v instanceof GridView) {
			ListAdapter a = ((GridView) v).getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				if ("needs".equals(((ChannelBean) a.getItem(i)).getType())) {
					return a.getView(i, null, (GridView) v);
				}
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = needsCell(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static XListView list(Activity a) {
		return (XListView) a.findViewById(R.id.xListView);
	}

	/** Titles of the items shown (the footer left out). */
	private static String titles(Activity a) {
		XListView lv = list(a);
		StringBuilder sb = new StringBuilder();
		// The loop stops before the footer; positions start at 0 because there is no header.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			sb.append(((NeedsBean) lv.getItemAtPosition(i)).getTitle()).append('\n');
		}
		return sb.toString();
	}

	private static int count(Activity a) {
		return list(a).getAdapter().getCount() - list(a).getFooterViewsCount();
	}

	private static String footer(Activity a) {
		return ((TextView) a.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
	}

	/** Job 1: supply first, paged to its end; demand on its button and back; an item opens its details. */
	@Test
	public void supplyPagesDemandAndDetails() throws Exception {
		final ListNeedsActivity list = openFromHome();
		// The first page holds 10 supply items and no demand item.
		assertEquals(10, count(list));
		assertTrue(titles(list).startsWith("供应新鲜竹笋\n供应有机大米\n"));
		assertFalse(titles(list).contains("求购"));
		// 没有图的条目不显示图，有图的显示
		XListView lv = list(list);
		// An item without a logo hides its picture; the next item has one and also shows its time.
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.imageViewList).getVisibility());
		View withLogo = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, withLogo.findViewById(R.id.imageViewList).getVisibility());
		assertEquals("2024-05-09 09:30:00", ((TextView) withLogo.findViewById(R.id.ItemText_Info)).getText().toString());

		// The second page adds 2 items (12); the third click finds no more and the footer says so.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> count(list) == 12));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertTrue(Host.waitFor(() -> footer(list).equals("已加载全部")));
		assertEquals(12, count(list));

		// The demand button shows its two items; the supply button reloads the first 10, and
		// paging works again up to 12.
		list.findViewById(R.id.btn_qgxx).performClick();
		assertTrue(Host.waitFor(() -> titles(list).equals("求购二手三轮车\n求购茶叶包装盒\n")));
		list.findViewById(R.id.btn_gyxx).performClick();
		assertTrue(Host.waitFor(() -> count(list) == 10));
		list.findViewById(R.id.xlistview_footer_content).performClick(); // reloaded: pages again
		assertTrue(Host.waitFor(() -> count(list) == 12));

		// Position 1 is the second item, which opens with id 72.
		lv.performItemClick(null, 1, 1);
		Intent details = shadowOf(list).getNextStartedActivity();
		assertEquals(TsouNewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("72", details.getStringExtra("ExtraID"));
	}

	/** Job 2: publish asks to log in, refuses an empty title, then sends; the list reloads with it on top. */
	@Test
	public void publishRefusesEmptyTitleThenShowsOnTop() throws Exception {
		final ListNeedsActivity list = openFromHome();
		// peek keeps the intent in the queue so its result can be delivered to the list later.
		list.findViewById(R.id.main_right_btn).performClick();
		Intent started = shadowOf(list).peekNextStartedActivity();
		EditNeedsFbActivity edit = Host.next(list);
		assertEquals("发布信息", ((TextView) edit.findViewById(R.id.main_title_tv)).getText().toString());
		// While no user is set, sending opens the login page instead.
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals(LoadOrRegister.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

		// With a user set, content without a title is refused with a toast and the page stays
		// open.
		AppShareData.userId = "1";
		((EditText) edit.findViewById(R.id.bbs_report_cotentET)).setText("每周供应两百斤");
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.bbs_report_titleET)).setText("供应高山白菜");
		// Once sent, the page closes; its result is handed back by hand, and the list reloads its
		// first page of 10 with the new item on top.
		edit.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.waitFor(edit::isFinishing));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		shadowOf(list).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertTrue(Host.waitFor(() -> titles(list).startsWith("供应高山白菜\n供应新鲜竹笋\n")));
		assertEquals(10, count(list));
	}

	/** A needs channel the server has nothing for ends at once; without network only the toast shows. */
	@Test
	public void emptyChannelEndsAndNoNetworkToasts() throws Exception {
		// Channel 1063 has no items, so the footer says it is done at once and nothing is listed.
		ChannelBean empty = new ChannelBean();
		empty.setType("needs");
		empty.setChid("1063");
		empty.setTitle("二手市场");
		Intent intent = new Skip(RuntimeEnvironment.getApplication()).getListIntent(empty);
		final ListNeedsActivity list = Host.launch(ListNeedsActivity.class, intent);
		assertTrue(Host.waitFor(() -> footer(list).equals("已加载全部")));
		assertEquals(0, count(list));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening the list only shows the network toast and lists nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListNeedsActivity offline = Host.launch(ListNeedsActivity.class, intent);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count(offline));
	}
}
