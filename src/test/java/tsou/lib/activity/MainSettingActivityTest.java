/*
 * Drives the settings tab under Robolectric from the splash screen onward and checks what each row
 * does: server pages, feedback and forum posts, the version check and download, sharing, the phone
 * and search rows, QR scanning and the offline toast. Most tests go through openSettings, which
 * launches AppStart, waits for the tab host, selects the settings tab and waits until the help
 * list from the content server is shown. click then taps a view and returns whichever screen the
 * tab host started next. table reads the server's live data by reflection, so expected titles and
 * stored posts are compared with what the server holds rather than with copied literals.
 */
package tsou.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import camera.CameraDevice;
import tsou.host.Host;
import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.config.NetworkConstant;
import tsou.zxing.MipcaActivityCapture;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {
	/**
	 * Tab host reached by openSettings; click and the offline test ask it for the next started
	 * screen, so openSettings must run before either is used.
	 */
	private MainTabhostActivity mMain;

	@Before
	public void setUp() throws Exception {
		Host.startStubs();
		// An empty user id means no one is logged in, which the forum post test relies on before
		// it sets one; clearing the image property leaves the camera without a picture unless a
		// test sets one.
		AppShareData.userId = "";
		System.clearProperty(CameraDevice.PROPERTY_IMAGE);
	}

	/** From the start: splash, then the SET tab, its help list loaded. */
	private MainSettingActivity openSettings() throws Exception {
		AppStart start = Host.launch(AppStart.class, null);
		// The splash waits before moving on, so three seconds of idle time run before the next
		// screen is asked for.
		Host.idle(3000);
		mMain = Host.next(start);
		RadioGroup bar = (RadioGroup) mMain.findViewById(R.id.buttom_radioGroup);
		// Child 5 of the bottom bar, the sixth button, is the settings tab.
		bar.getChildAt(5).performClick();
		Host.idle(200);
		// Tabs run as embedded activities, so the settings screen is taken from the tab host's
		// LocalActivityManager rather than from a started intent.
		final MainSettingActivity set = (MainSettingActivity) mMain.getLocalActivityManager().getCurrentActivity();
		final JsonArray help = table("help");
		// The help list has loaded once the help row shows the title of the second help entry;
		// waitFor polls until that holds.
		assertTrue(Host.waitFor(() -> ((TextView) set.findViewById(R.id.newHandHelp)).getText().toString()
				.equals(help.get(1).getAsJsonObject().get("title").getAsString())));
		return set;
	}

	/**
	 * The generic return type lets callers assign straight to the screen class they expect; a
	 * different screen fails with a ClassCastException at that assignment.
	 */
	private <T extends Activity> T click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// The short idle lets the started activity be created before Host.next looks for it.
		Host.idle(100);
		return Host.next(mMain);
	}

	/** A table the content server replacement holds now. */
	private static JsonArray table(String name) throws Exception {
		// The server keeps its data in a private field mData, a JsonObject of named arrays;
		// reading the live object makes changes the app causes, such as new feedback, visible
		// here.
		Field data = Host.server.getClass().getDeclaredField("mData");
		data.setAccessible(true);
		return ((JsonObject) data.get(Host.server)).getAsJsonArray(name);
	}

	/** Job 1: about and help open their pages in WebViewShow under their titles, with a back button. */
	@Test
	public void aboutAndHelpOpenServerPages() throws Exception {
		MainSettingActivity set = openSettings();
		// The about row maps to help page id 1 and the help row to id 2, and their titles are
		// entries 0 and 1 of the help table, in the same order.
		String[] ids = { "1", "2" };
		int[] rows = { R.id.personal_about_layout, R.id.personal_help_layout };
		for (int i = 0; i < 2; i++) {
			WebViewShow page = click(set, rows[i]);
			assertEquals(NetworkConstant.sPortServe() + "Help_Page?id=" + ids[i],
					shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
			assertEquals(table("help").get(i).getAsJsonObject().get("title").getAsString(),
					((TextView) page.findViewById(R.id.main_title_tv)).getText().toString());
			// The left title image acts as back; it must finish the page before the next row is
			// tried.
			page.findViewById(R.id.main_left_img).performClick();
			assertTrue(page.isFinishing());
		}
		// 本应用的配置下没有个人资料与钱包两行
		assertEquals(View.GONE, set.findViewById(R.id.personal_personal_layout).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.personal_wallet_layout).getVisibility());
	}

	/** Job 1: the help list cannot be had (the server answers an error): the loading dialog still closes. */
	@Test
	public void helpListErrorClosesLoadingDialog() throws Exception {
		String server = System.getProperty("tsou.server");
		// A path the server does not serve makes the help list request fail; the old base is put
		// back in finally so later tests reach the server again.
		System.setProperty("tsou.server", Host.server.base() + "none/");
		try {
			Host.launch(MainSettingActivity.class, null);
			// The loading dialog is the latest one shown while the request runs; the test passes
			// once the error dismisses it.
			final Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(Host.waitFor(() -> !loading.isShowing()));
		} finally {
			System.setProperty("tsou.server", server);
		}
	}

	/** Job 3: empty feedback is refused; real feedback reaches the server. */
	@Test
	public void feedbackRefusesEmptyThenSends() throws Exception {
		EditBBSReport edit = click(openSettings(), R.id.personal_feedback_layout);
		// Opened from settings, the editor is in feedback mode, so the title field is hidden and
		// only content is checked.
		assertEquals(View.GONE, edit.findViewById(R.id.bbs_report_title).getVisibility());
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// A refused send leaves the editor open.
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.bbs_report_cotentET)).setText("希望增加天气预报");
		edit.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.waitFor(edit::isFinishing));
		assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// New feedback is expected as the first entry of the feedback table.
		assertEquals("希望增加天气预报", table("feedback").get(0).getAsJsonObject().get("content").getAsString());
	}

	/** Job 3, from MenuView's 发布: a post needs a login and a title, then goes to the channel. */
	@Test
	public void bbsReportNeedsLoginAndTitleThenPosts() throws Exception {
		// The extras set the editor up for a forum post: the task code, channel id 109 and the
		// title shown in the bar.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditBBSReport.class)
				.putExtra("Extra", EditBBSReport.TASK_BBSREPORT).putExtra("ExtraChid", "109").putExtra("ExtraTitle", "论坛");
		EditBBSReport edit = Host.launch(EditBBSReport.class, intent);
		assertEquals("论坛", ((TextView) edit.findViewById(R.id.main_title_tv)).getText().toString());
		((EditText) edit.findViewById(R.id.bbs_report_cotentET)).setText("油菜花开了");
		edit.findViewById(R.id.btn_send).performClick();
		// Without a user id the send opens the login or register screen instead of posting.
		assertEquals(LoadOrRegister.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

		// With a user id set, the title becomes the next check, so sending without one shows the
		// title toast.
		AppShareData.userId = "2";
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.bbs_report_titleET)).setText("赏花去");
		edit.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.waitFor(edit::isFinishing));
		JsonObject post = table("blog").get(0).getAsJsonObject();
		// Title, channel and user id are joined so one comparison checks that all three reached
		// the stored post.
		assertEquals("赏花去|109|2", post.get("title").getAsString() + "|" + post.get("chid").getAsString() + "|"
				+ post.get("uid").getAsString());
	}

	/** Job 2: the server's version is newer: offer, download, open the installer. */
	@Test
	public void updateOffersNewerVersionAndDownloads() throws Exception {
		MainSettingActivity set = openSettings();
		assertEquals(View.VISIBLE, set.findViewById(R.id.personal_update_layout).getVisibility());
		set.findViewById(R.id.personal_update_layout).performClick();
		// The version request runs in the background; the offer dialog appears once the server's
		// version is found newer than the installed one.
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The installer starts only after the download ends, so the test waits for any started
		// activity before reading the toast.
		assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The view intent points at the downloaded file, which must exist with content and carry
		// the apk name.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue(install.getData().getPath().endsWith("yunshangxian.apk"));
	}

	/** Job 2: the same version installed as the server's: says so; the row hides while push is off. */
	@Test
	public void updateSaysLatestWhenEqualAndRowFollowsPush() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Setting the installed version code to the code of the first entry in the versions table
		// makes the check find nothing newer.
		info.versionCode = table("versions").get(0).getAsJsonObject().get("code").getAsInt();
		MainSettingActivity set = openSettings();
		set.findViewById(R.id.personal_update_layout).performClick();
		assertTrue(Host.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));

		// With push turned off in the UserInfo preferences, a freshly launched settings screen
		// hides the update row, so the row's visibility is decided when the screen is created.
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("ispushopen", false).commit();
		MainSettingActivity fresh = Host.launch(MainSettingActivity.class, null);
		assertEquals(View.GONE, fresh.findViewById(R.id.personal_update_layout).getVisibility());
	}

	/** Jobs 4 and 6: share sends the app's text and link; the phone row dials; the query row searches all. */
	@Test
	public void shareTempAndSearchRows() throws Exception {
		MainSettingActivity set = openSettings();
		set.findViewById(R.id.personal_share_layout).performClick();
		// Sharing starts a chooser from the tab host; the wrapped intent carries the share text.
		Intent chooser = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the assertion message so a failure shows the whole share string.
		assertTrue(text, text.startsWith("我正在使用“" + set.getString(R.string.app_name) + "”"));
		assertTrue(text, text.endsWith("下载地址 http://app.share-host.example/yunshangxian"));

		TempActivity temp = click(set, R.id.temp_layout);
		assertEquals("招商电话", ((TextView) temp.findViewById(R.id.main_title_tv)).getText().toString());
		temp.findViewById(R.id.text_tel).performClick();
		Intent dial = shadowOf(temp).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial uri is built from the telephone string resource.
		assertEquals("tel:" + temp.getString(R.string.telephone), dial.getDataString());

		final SettingSearchActivity search = click(set, R.id.personal_search_layout);
		((EditText) search.findViewById(R.id.search_EditText)).setText("供应");
		search.findViewById(R.id.search_button).performClick();
		// The result list is dumped as text and must contain a matching supply item once the
		// answer arrives.
		assertTrue(Host.waitFor(() -> Host.dump(search.findViewById(R.id.xListView)).contains("供应新鲜竹笋")));
	}

	/** Job 7: a QR code holding an address opens it; other text shows; no camera: a toast. */
	@Test
	public void scanOpensAddressOrShowsText() throws Exception {
		MainSettingActivity set = openSettings();
		String url = NetworkConstant.sPortServe() + "Help_Page?id=1";
		// The camera device reads the image path from this property, so the capture screen decodes
		// the QR file written by qr.
		System.setProperty(CameraDevice.PROPERTY_IMAGE, qr(url).getPath());
		final MipcaActivityCapture scan = click(set, R.id.personal_code_layout);
		// A decoded address finishes the capture screen and opens WebViewShow on that address.
		assertTrue(Host.waitFor(scan::isFinishing));
		WebViewShow page = Host.next(scan);
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		System.setProperty(CameraDevice.PROPERTY_IMAGE, qr("云上县欢迎您").getPath());
		final MipcaActivityCapture text = click(set, R.id.personal_code_layout);
		// Plain text is shown in the result view and the capture screen stays open.
		assertTrue(Host.waitFor(() -> ((TextView) text.findViewById(R.id.result)).getText().toString().equals("云上县欢迎您")));
		assertFalse(text.isFinishing());

		// With no image property the camera cannot be opened, so the capture screen shows its
		// toast and finishes.
		System.clearProperty(CameraDevice.PROPERTY_IMAGE);
		MipcaActivityCapture none = click(set, R.id.personal_code_layout);
		assertEquals("无法打开摄像头", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	/** Job 8: without network each row only shows the toast. */
	@Test
	public void noNetworkShowsToast() throws Exception {
		MainSettingActivity set = openSettings();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's availability check fail.
		shadowOf(cm).setActiveNetworkInfo(null);
		set.findViewById(R.id.personal_feedback_layout).performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// No screen is started, so Host.next on the tab host returns null.
		assertEquals(null, Host.next(mMain));
	}

	/** Job 2: a version answer that doesn't read as the version list: the check fails with its toast. */
	@Test
	public void updateWithUnreadableAnswerFails() throws Exception {
		JsonObject version = table("versions").get(0).getAsJsonObject();
		JsonElement code = version.get("code");
		// A non-integer code makes the answer no longer parse as the version list; the original
		// element is put back in finally because the table is shared server state.
		version.addProperty("code", "1.2");
		try {
			MainSettingActivity set = openSettings();
			set.findViewById(R.id.personal_update_layout).performClick();
			// The parse failure is reported with the same check_network toast as a network
			// failure.
			assertTrue(Host.waitFor(() -> set.getString(R.string.check_network).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			version.add("code", code);
		}
	}

	/**
	 * Renders text as a 240 by 240 QR code in a temporary PNG, with UTF-8 as the character set so
	 * Chinese text decodes intact.
	 */
	private static File qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Set modules become black and the rest white, one pixel per matrix cell.
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		File f = File.createTempFile("scan", ".png");
		// The file is removed when the JVM exits.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}
}
