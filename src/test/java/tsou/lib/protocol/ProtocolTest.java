/*
 * Checks that the app reaches the content server through Protocol and ServersPort: the start
 * screen stores the push flag from the server data, a channel's list shows only that channel's
 * items, and empty or unreachable answers show their texts. list opens TsouListActivity with the
 * intent Skip builds for a news channel, and shows polls the window's dumped view text until it
 * contains a string.
 */
package tsou.lib.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tsou.host.Host;
import tsou.lib.activity.AppStart;
import tsou.lib.activity.TsouListActivity;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.ServersPort;
import tsou.lib.util.Skip;

/** Issue 3: the app reaches the content server replacement through Protocol and ServersPort. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Before
	public void setUp() throws Exception {
		Host.startStubs();
	}

	private static TsouListActivity list(String chid) {
		return Host.launch(TsouListActivity.class, new Skip(RuntimeEnvironment.getApplication())
				.getListIntent(TypeConstant.NEWS, TypeConstant.ID_0, chid, "新闻资讯"));
	}

	private static boolean shows(Activity a, String s) throws Exception {
		return Host.waitFor(() -> Host.dump(a.getWindow().getDecorView()).contains(s));
	}

	/** The start's Function_Json reaches the replacement; its openpush is kept in the preference ispushopen. */
	@Test
	public void startKeepsOpenpushOfTheData() throws Exception {
		// Reads the JSON file the server serves, from the contentserver.data property or the
		// default path, to learn the expected openpush value.
		String data = new String(Files.readAllBytes(Paths.get(System.getProperty("contentserver.data",
				"stubs/contentserver/content.json"))), StandardCharsets.UTF_8);
		JsonObject function = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("function");
		boolean open = function.get("openpush").getAsInt() == 1;
		// The preference is first set to the opposite value, so the assertion can pass only if the
		// start screen writes it.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putBoolean("ispushopen", !open).commit();
		Host.launch(AppStart.class, null);
		Host.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.getBoolean("ispushopen", !open) == open);
		assertEquals(open, RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
				.getBoolean("ispushopen", !open));
	}

	/** A channel's list shows the replacement's items of that channel. */
	@Test
	public void listComesFromTheData() throws Exception {
		TsouListActivity news = list("101");
		assertTrue(shows(news, "县城新闻第1条"));
		// Items of other channels must not show.
		assertFalse(Host.dump(news.getWindow().getDecorView()).contains("高山云雾茶"));
	}

	/** An unknown channel gets [] and shows the empty-list text; a server that can't be reached shows retry. */
	@Test
	public void emptyAnswerAndErrorShowTheirTexts() throws Exception {
		// A channel id the data lacks yields an empty JSON array.
		assertEquals("[]", Protocol.getInstance(null).getJsonData(ServersPort.getInstance().Type_List(TypeConstant.NEWS,
				"999", TypeConstant.ID_0, "", 1)));
		assertTrue(shows(list("999"), "暂无数据"));

		String server = System.getProperty("tsou.server");
		// Binding port 0 and closing it gives a port with no listener; the server property is
		// restored in finally.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("tsou.server", "http://127.0.0.1:" + closed.getLocalPort() + "/MobiSoft/");
		try {
			assertTrue(shows(list("101"), "加载失败，点击重试"));
		} finally {
			System.setProperty("tsou.server", server);
		}
	}
}
