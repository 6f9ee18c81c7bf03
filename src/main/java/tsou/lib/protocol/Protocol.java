/*
 * Fetches text and images from the content server with HttpURLConnection. Every public call goes
 * through get(), which percent-encodes non-ASCII characters and spaces, requires status 200 and
 * reads the whole body into memory. The calls differ in how they build the address and report
 * failure: getJsonData throws AppException, while the other two return null.
 */
package tsou.lib.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import luki.base.AppException;
import tsou.lib.config.NetworkConstant;

/**
 * 与内容服务器通信：按路径取得服务器返回的文本、图片
 */
public class Protocol {
	private static Protocol mInstance;

	/**
	 * The context is not kept; getInstance hands out one shared instance made on the first call.
	 */
	public Protocol(Context context) {
	}

	public static synchronized Protocol getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Protocol(context);
		}
		return mInstance;
	}

	/**
	 * 请求 sPortServe() + path，返回服务器应答的文本
	 */
	public String getJsonData(String path) throws AppException {
		try {
			// The body is decoded as UTF-8 and leading and trailing whitespace is trimmed.
			return new String(get(NetworkConstant.sPortServe() + path), "UTF-8").trim();
		} catch (AppException e) {
			// Rethrown unchanged so the status message built in get survives; I/O and encoding
			// errors are wrapped instead.
			throw e;
		} catch (Exception e) {
			throw new AppException(e);
		}
	}

	/**
	 * 请求完整地址，失败时返回 null
	 */
	public String getHttpGet(String url) {
		try {
			return new String(get(url), "UTF-8").trim();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 下载图片，logo 为服务器上的文件名或完整地址
	 */
	public Bitmap getBitmapFromNet(String logo) {
		try {
			// Addresses starting with "http" (which includes "https") are used as given, and
			// anything else is a name under url_image. decodeByteArray answers null for bytes it
			// cannot decode, so a non-image body also yields null.
			byte[] bs = get(logo.startsWith("http") ? logo : NetworkConstant.url_image + logo);
			return BitmapFactory.decodeByteArray(bs, 0, bs.length);
		} catch (Exception e) {
			return null;
		}
	}

	private byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// Any status other than 200 fails, including other 2xx codes.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new AppException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	// 地址中的中文、空格按 UTF-8 编码
	private static String encode(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Steps by code point so a character outside the BMP, two chars long, is encoded as one
		// four-byte UTF-8 sequence.
		for (int i = 0, c; i < url.length(); i += Character.charCount(c)) {
			c = url.codePointAt(i);
			// Example: "a b" becomes "a%20b", because URLEncoder writes a space as "+". ASCII such
			// as '/', '?', '&' and '%' passes through unchanged, so the query structure and
			// existing escapes are kept.
			if (c > 0x7f || c == ' ') {
				sb.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8").replace("+", "%20"));
			} else {
				sb.appendCodePoint(c);
			}
		}
		return sb.toString();
	}
}
