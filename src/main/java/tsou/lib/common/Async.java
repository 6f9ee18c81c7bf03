/*
 * Runs server requests off the UI thread with AsyncTask and delivers results on the UI thread.
 * Each public method builds a request path through ServersPort or NetworkConstant. It then starts
 * either ListTask, which parses a JSON array into beans of a chosen class, or IntTask, which
 * parses one integer. Both map AppException to ERROR and any other exception or unusable data to
 * FAILED, then report through TaskStatusListener. Write operations also show a toast and store
 * their outcome in the static myResult.
 */
package tsou.lib.common;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.List;

import luki.base.AppException;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.ADBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.AsyncResult.ResultType;
import tsou.lib.bean.BookBean;
import tsou.lib.bean.BookChannelBean;
import tsou.lib.bean.ChannelBean;
import tsou.lib.bean.ImageListBean;
import tsou.lib.bean.MyCommentsBean;
import tsou.lib.bean.NeedsBean;
import tsou.lib.bean.NewsListBean;
import tsou.lib.config.NetworkConstant;
import tsou.lib.protocol.Protocol;
import tsou.lib.util.ServersPort;
import tsou.lib.util.ToastShow;
import tsou.widget.ADLayout;

/**
 * 公用的异步任务：请求服务器，在主线程通过 TaskStatusListener 返回结果
 */
public class Async {
	/** 最近一次写操作（预约、收藏、购物车、评论）的结果 */
	public static AsyncResult<Integer> myResult = new AsyncResult<Integer>();

	private Context mContext;
	private ServersPort mServersPort = ServersPort.getInstance();

	public enum LoadedFrom {
		NETWORK
	}

	/**
	 * Called from onPostExecute, so it runs on the UI thread; status is the same value as
	 * result.type.
	 */
	public interface TaskStatusListener<T> {
		void onResult(AsyncResult.ResultType status, T result, LoadedFrom loadedFrom);
	}

	public Async(Context context) {
		mContext = context;
	}

	/** 频道内容列表；type 为 comment 时 chid 为内容id，extra 为内容类型 */
	public void taskGetList(String chid, String type, String typeid, String extra, int page,
			TaskStatusListener<AsyncResult<TsouBean>> listener) {
		// For comment lists chid is passed as the content id and extra as the content type to a
		// separate endpoint. Every other type goes through Type_List with its type-specific
		// prefix.
		String url = "comment".equals(type) ? mServersPort.BlogRe_List(chid, extra, page)
				: mServersPort.Type_List(type, chid, typeid, extra, page);
		// beanClass picks the element class from the type; unmatched types such as txt parse as
		// plain TsouBean.
		new ListTask<TsouBean>(url, beanClass(type), listener).execute();
	}

	/** 频道列表 */
	public void taskInitChannel(String url, TaskStatusListener<AsyncResult<ChannelBean>> listener) {
		taskGetBeans(url, ChannelBean.class, listener);
	}

	/** 取服务器 url 返回的 JSON 列表，每项解析为 cls */
	public <T> void taskGetBeans(String url, Class<? extends T> cls, TaskStatusListener<AsyncResult<T>> listener) {
		new ListTask<T>(url, cls, listener).execute();
	}

	/** 广告条：取得广告后交给 adLayout 显示，没有广告时隐藏 */
	public void taskInitAD(final ADLayout adLayout, String chid, final TaskStatusListener<AsyncResult<ADBean>> listener) {
		// The wrapping listener updates the banner first and then forwards the same result, so the
		// caller sees the layout already shown or hidden.
		new ListTask<ADBean>(mServersPort.Adv_List(chid), ADBean.class, new TaskStatusListener<AsyncResult<ADBean>>() {
			@Override
			public void onResult(ResultType status, AsyncResult<ADBean> result, LoadedFrom loadedFrom) {
				// Only SUCCESS shows the banner; EMPTY, FAILED and ERROR all hide it.
				if (status == ResultType.SUCCESS) {
					adLayout.setVisibility(View.VISIBLE);
					adLayout.setDataSource(result.list);
				} else {
					adLayout.setVisibility(View.GONE);
				}
				if (listener != null) {
					listener.onResult(status, result, loadedFrom);
				}
			}
		}).execute();
	}

	/** 发表评论（reid：回复的评论，调用方均传 null） */
	public void taskSendReport(String id, String type, String title, String content, String reid,
			TaskStatusListener<AsyncResult<Integer>> listener) {
		// This path is built from NetworkConstant.NewsDis_Add directly. Title and content are
		// URL-encoded through enc, while the user id, content id and type are appended as they
		// are.
		String url = NetworkConstant.NewsDis_Add + "obj.uid=" + AppShareData.userId + "&obj.iid=" + id + "&obj.type=" + type
				+ "&obj.title=" + enc(title) + "&obj.content=" + enc(content);
		new IntTask(url, "评论成功", "评论失败", listener).execute();
	}

	/** 评论总数 */
	public void taskGetAllCommentCount(String type, String id, TaskStatusListener<AsyncResult<Integer>> listener) {
		// Null messages make IntTask treat the number as a count: no toast, no check against 1,
		// and myResult is left unchanged.
		new IntTask(mServersPort.BlogRe_Count(id, type), null, null, listener).execute();
	}

	/** 收藏，重复收藏时服务器返回 -1 */
	public void taskCollection(String type, String id, TaskStatusListener<AsyncResult<Integer>> listener) {
		new IntTask(mServersPort.Collect_Add(AppShareData.userId, type, id), "收藏成功", "收藏失败", listener) {
			@Override
			protected void onPostExecute(AsyncResult<Integer> result) {
				// A -1 response shows its own toast and skips super.onPostExecute, so the generic
				// failure toast does not appear. done still stores and delivers the result, whose
				// type is FAILED because -1 is not 1.
				if (result.t != null && result.t == -1) {
					ToastShow.getInstance(mContext).show("您已收藏过");
					done(result);
				} else {
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	/** 加入购物车 */
	public void taskAddToShoppingCart(String isGroup, String id, TaskStatusListener<AsyncResult<Integer>> listener) {
		new IntTask(mServersPort.Cart_Add(AppShareData.userId, id, isGroup), "已加入购物车", "加入购物车失败", listener).execute();
	}

	/** 预约 */
	public void taskBook(String name, String tel, List<BookChannelBean> beans, String id, String chid,
			TaskStatusListener<AsyncResult<Integer>> listener) {
		// Name and phone are URL-encoded here before Book_Add joins them into the query.
		new IntTask(mServersPort.Book_Add(AppShareData.userId, id, chid, enc(name), enc(tel)), "预约成功", "预约失败", listener)
				.execute();
	}

	/**
	 * Maps a type string to the class each list element is parsed into; null and unmatched strings
	 * give TsouBean.
	 */
	private static Class<? extends TsouBean> beanClass(String type) {
		if ("needs".equals(type)) {
			return NeedsBean.class;
		} else if ("comment".equals(type)) {
			return MyCommentsBean.class;
		} else if ("image".equals(type) || "product".equals(type) || "group".equals(type) || "company".equals(type)) {
			return ImageListBean.class;
		} else if ("news".equals(type) || "blog".equals(type) || "show".equals(type)) {
			return NewsListBean.class;
		} else if ("book".equals(type)) {
			return BookBean.class;
		}
		return TsouBean.class;
	}

	/**
	 * Null becomes an empty string before encoding; for example "a b" encodes to "a+b". UTF-8 is a
	 * charset every Java platform must support.
	 */
	public static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** 取列表：[] 为 EMPTY，无法解析为 FAILED，网络错误为 ERROR */
	private class ListTask<T> extends AsyncTask<Void, Void, AsyncResult<T>> {
		/**
		 * Request path passed to Protocol, which turns it into the JSON text parsed below.
		 */
		private String mUrl;
		private Class<? extends T> mClass;
		private TaskStatusListener<AsyncResult<T>> mListener;

		ListTask(String url, Class<? extends T> cls, TaskStatusListener<AsyncResult<T>> listener) {
			mUrl = url;
			mClass = cls;
			mListener = listener;
		}

		@Override
		protected AsyncResult<T> doInBackground(Void... params) {
			AsyncResult<T> result = new AsyncResult<T>();
			try {
				String json = Protocol.getInstance(mContext).getJsonData(mUrl);
				// T is erased at runtime, so getParameterized builds List<mClass> explicitly. A
				// JSON object where an array is expected throws and becomes FAILED.
				result.list = new Gson().fromJson(json, TypeToken.getParameterized(List.class, mClass).getType());
				// Gson returns null for blank input, which counts as FAILED. A non-empty list
				// leaves type untouched, so it keeps the starting value AsyncResult gives it.
				if (result.list == null) {
					result.type = ResultType.FAILED;
				} else if (result.list.isEmpty()) {
					result.type = ResultType.EMPTY;
				}
			} catch (AppException e) {
				result.type = ResultType.ERROR;
			} catch (Exception e) {
				result.type = ResultType.FAILED;
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<T> result) {
			if (mListener != null) {
				mListener.onResult(result.type, result, LoadedFrom.NETWORK);
			}
		}
	}

	/** 服务器返回一个整数：写操作 1 为成功；计数（mOk 为 null）时为数目 */
	private class IntTask extends AsyncTask<Void, Void, AsyncResult<Integer>> {
		private String mUrl, mOk, mFail;
		private TaskStatusListener<AsyncResult<Integer>> mListener;

		IntTask(String url, String ok, String fail, TaskStatusListener<AsyncResult<Integer>> listener) {
			mUrl = url;
			mOk = ok;
			mFail = fail;
			mListener = listener;
		}

		@Override
		protected AsyncResult<Integer> doInBackground(Void... params) {
			AsyncResult<Integer> result = new AsyncResult<Integer>();
			try {
				// The whole raw response must be a bare integer. Surrounding whitespace or a
				// quoted number throws NumberFormatException and becomes FAILED.
				result.t = Integer.valueOf(Protocol.getInstance(mContext).getJsonData(mUrl));
				// Write tasks (mOk set) need exactly 1: a response of 0 or -1 marks FAILED but
				// keeps the number in t. Counts skip this test.
				if (mOk != null && result.t != 1) {
					result.type = ResultType.FAILED;
				}
			} catch (AppException e) {
				result.type = ResultType.ERROR;
			} catch (Exception e) {
				result.type = ResultType.FAILED;
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncResult<Integer> result) {
			if (mOk != null) {
				// mFail is shown for every non-SUCCESS type, ERROR included.
				ToastShow.getInstance(mContext).show(result.type == ResultType.SUCCESS ? mOk : mFail);
			}
			done(result);
		}

		/**
		 * Shared final step, so a subclass that replaces the toast, as the collection task does,
		 * still records and delivers the result.
		 */
		void done(AsyncResult<Integer> result) {
			if (mOk != null) {
				// Only write tasks overwrite the static myResult; a count leaves the last write's
				// result in place.
				myResult = result;
			}
			if (mListener != null) {
				mListener.onResult(result.type, result, LoadedFrom.NETWORK);
			}
		}
	}
}
