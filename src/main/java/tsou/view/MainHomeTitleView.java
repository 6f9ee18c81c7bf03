/*
 * Inflates the home title layout and has helpers that scale sizes, margins and padding from a
 * 640-pixel-wide design to the real screen width, plus a login check on shared app data.
 * onDataAttached does nothing, so the view shows only its inflated layout.
 */
package tsou.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tsou.activity.yunshangxian.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.config.StaticConstant;
import tsou.lib.view.BaseView;

public class MainHomeTitleView extends BaseView {
	public MainHomeTitleView(Context context) {
		super(context);

	}

	@Override
	protected void initView() {
		mContainer = inflate(R.layout.main_home_title, null);
	}

	@Override
	protected void onDataAttached(AsyncResult<? extends TsouBean> result)
			throws Exception {
	}

	/**
	 * Scales a design length by sWidth / 640 using integer division; e.g. 100 at sWidth 720 gives
	 * 72000 / 640 = 112, with the .5 dropped.
	 */
	private int lengthConvert(int reallength) {
		return (reallength * StaticConstant.sWidth) / 640;
	}

	private void setParams(View v, int width, int height) {
		ViewGroup.LayoutParams params = v.getLayoutParams();
		// Only positive sizes are scaled. Zero and negative values such as MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2) pass through unchanged.
		params.width = width > 0 ? lengthConvert(width) : width;// 屏幕适配
		params.height = height > 0 ? lengthConvert(height) : height;// 屏幕适配
		v.setLayoutParams(params);
	}

	private void setParams(int w, int h, View... v) {
		for (View v1 : v) {
			ViewGroup.LayoutParams params = v1.getLayoutParams();
			params.width = w > 0 ? lengthConvert(w) : w;// 屏幕适配
			params.height = h > 0 ? lengthConvert(h) : h;// 屏幕适配
			v1.setLayoutParams(params);
		}
	}

	/**
	 * The view's layout params must be LinearLayout.LayoutParams, or the casts throw
	 * ClassCastException. The arguments come in the order top, bottom, left, right.
	 */
	private void setLLMargins(View v, int top, int bottom, int left, int right) {
		((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin = lengthConvert(top);// 屏幕适配
		((LinearLayout.LayoutParams) v.getLayoutParams()).bottomMargin = lengthConvert(bottom);
		((LinearLayout.LayoutParams) v.getLayoutParams()).leftMargin = lengthConvert(left);
		((LinearLayout.LayoutParams) v.getLayoutParams()).rightMargin = lengthConvert(right);
	}

	/**
	 * Same as setLLMargins, but the view's layout params must be RelativeLayout.LayoutParams.
	 */
	private void setRLMargins(View v, int top, int bottom, int left, int right) {
		((RelativeLayout.LayoutParams) v.getLayoutParams()).topMargin = lengthConvert(top);// 屏幕适配
		((RelativeLayout.LayoutParams) v.getLayoutParams()).bottomMargin = lengthConvert(bottom);
		((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin = lengthConvert(left);
		((RelativeLayout.LayoutParams) v.getLayoutParams()).rightMargin = lengthConvert(right);
	}

	/**
	 * Takes top, bottom, left, right and reorders them into Android's left, top, right, bottom
	 * order after scaling.
	 */
	private void setPadding(View v, int top, int bottom, int left, int right) {
		v.setPadding(lengthConvert(left), lengthConvert(top), lengthConvert(right), lengthConvert(bottom));
	}

	/**
	 * Reports a login whenever AppShareData.userId is anything other than the empty string. userId
	 * must not be null, since equals is called on it.
	 */
	public boolean isUserLogin() {
		return !AppShareData.userId.equals("");
	}
}
