/*
 * Fills a tile layout with channels in tree order: onCreateView inflates the layout and keeps its
 * container, and onDataAttached stores the channel list and walks the container depth-first. Each
 * UserDefined tile met gets the next unused channel's title, logo and click handling, with the
 * index field counting channels used. Once the list runs out, later tiles keep their default
 * content.
 */
package tsou.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tsou.lib.R;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ChannelBean;
import tsou.lib.config.TsouConfig;
import tsou.widget.UserDefined;
import tsou.widget.XImageView;

public class MetroView extends BaseView {
	private ViewGroup mMetroContainer;

	public MetroView(Context context) {
		super(context);
	}

	@Override
	protected void onInitData(Bundle bundle) {
		super.onInitData(bundle);
	}

	@Override
	protected View onCreateView() {
		View v = inflate(R.layout.metro, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mMetroContainer = (ViewGroup) v.findViewById(R.id.container);
		return v;
	}

	private List<ChannelBean> channelBeans;

	@Override
	protected void onDataAttached(AsyncResult<? extends TsouBean> result) throws Exception {
		channelBeans = (List<ChannelBean>) result.list;
		ergodicView(mMetroContainer);
	}

	/**
	 * UserDefined is tested first, so a tile's own children are never walked as nested containers.
	 */
	private void ergodicView(ViewGroup vg) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (vg.getChildAt(i) instanceof UserDefined) {
				UserDefined grandChild = (UserDefined) vg.getChildAt(i);
				// The tag is the current index even when no channel is left; with 3 channels and 5
				// tiles, tiles four and five are both tagged 3.
				grandChild.setTag(Integer.valueOf(index));
				initChildView(grandChild);
			} else if (vg.getChildAt(i) instanceof ViewGroup) {
				ergodicView((ViewGroup) vg.getChildAt(i));
			}
		}
	}

	int index = 0;

	private void initChildView(UserDefined grandChild) {
		grandChild.setBackgroundColor(Color.TRANSPARENT);
		XImageView iv = (XImageView) grandChild.findViewById(R.id.user_defined_iv);
		TextView tv = (TextView) grandChild.findViewById(R.id.user_defined_tv);
		// The text view is hidden here when configured off, but its text is still set below.
		if (!TsouConfig.METRO_HAS_TEXT_SHOW) {
			tv.setVisibility(View.GONE);
		}
		boolean hasBean = index < channelBeans.size();
		if (hasBean) {
			ChannelBean bean = channelBeans.get(index);
			tv.setText(bean.getTitle());
			iv.setImageURL(bean.getLogo(), true);
			iv.setBackgroundColor(Color.TRANSPARENT);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(this);
			tv.setOnClickListener(this);
			// The bean is stored on both views so a click on either can read its channel.
			iv.setTag(bean);
			tv.setTag(bean);
			index++;
		}
	}
}
