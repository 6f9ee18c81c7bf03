/*
 * Shows a row of up to four channel logos from the attached result list and opens a channel's list
 * screen when a logo is tapped. initView inflates the layout and sizes the images, then
 * onDataAttached fills them. onClick maps each image back to a list index, so it must follow the
 * same short-list rule as onDataAttached. Two inner adapters render ChannelBean lists through a
 * shared holder class, and each item opens its own channel.
 */
package tsou.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tsou.activity.yunshangxian.R;
import tsou.lib.base.TsouAdapter;
import tsou.lib.base.TsouBean;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.ChannelBean;
import tsou.lib.config.StaticConstant;
import tsou.lib.util.Skip;
import tsou.lib.view.BaseView;
import tsou.widget.XImageView;

public class LineView extends BaseView {
	private XImageView image1;
	private XImageView image2;
	private XImageView image3;
	private XImageView image4;
	/**
	 * Set in onDataAttached and read in onClick, so data must be attached before any image can be
	 * clicked.
	 */
	private List<ChannelBean> channelBeans;
	private LinearLayout llItem;
	private LinearLayout linear1;
	private LinearLayout linear2;

	public LineView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		mContainer = inflate(R.layout.multi_item2, null);
		image1 = (XImageView) mContainer.findViewById(R.id.image1);
		image2 = (XImageView) mContainer.findViewById(R.id.image2);
		image3 = (XImageView) mContainer.findViewById(R.id.image3);
		image4 = (XImageView) mContainer.findViewById(R.id.image4);
		linear1 = (LinearLayout) mContainer.findViewById(R.id.linear1);
		linear2 = (LinearLayout) mContainer.findViewById(R.id.linear2);
		// The view itself is the listener for all four images, and onClick tells them apart by id.
		image1.setOnClickListener(this);
		image2.setOnClickListener(this);
		image3.setOnClickListener(this);
		image4.setOnClickListener(this);
		linear1.setPadding(20, 20, 20, 10);
		linear2.setPadding(20, 10, 20, 20);

		ViewGroup.LayoutParams lp1 = image1.getLayoutParams();
		// The height keeps a 140:166 width-to-height ratio for a quarter of the screen less 40 px;
		// e.g. sWidth 720 gives ((180 - 40) * 166) / 140 = 166.
		lp1.height = (((StaticConstant.sWidth / 4) - 40) * 166) / 140;
		image1.setPadding(0, 0, 10, 0);

		image2.getLayoutParams();
		image2.setPadding(10, 0, 0, 0);

		ViewGroup.LayoutParams lp3 = image3.getLayoutParams();
		lp3.height = (((StaticConstant.sWidth / 4) - 40) * 166) / 140;
		image3.setPadding(0, 0, 10, 0);

		image4.getLayoutParams();
		image4.setPadding(10, 0, 0, 0);

	}

	@Override
	protected void onDataAttached(AsyncResult<? extends TsouBean> result)
			throws Exception {
		channelBeans = (List<ChannelBean>) result.list;
		// With fewer than ten channels, image1 is hidden and channels 0 to 2 go to images 2 to 4.
		// Index 0 is read without a check, so the list needs at least one entry. E.g. with two
		// channels, image2 and image3 show logos and image4 is INVISIBLE, which keeps its space in
		// the row, unlike GONE.
		if (channelBeans.size() < 10) {
			image1.setVisibility(View.GONE);
			image2.setImageURL(channelBeans.get(0).getLogo());
			// 频道不足三个时，没有频道的图片不显示
			if (channelBeans.size() > 1) {
				image3.setImageURL(channelBeans.get(1).getLogo());
			} else {
				image3.setVisibility(View.INVISIBLE);
			}
			if (channelBeans.size() > 2) {
				image4.setImageURL(channelBeans.get(2).getLogo());
			} else {
				image4.setVisibility(View.INVISIBLE);
			}
		} else {
			// With ten or more channels, image1 is made visible again in case an earlier shorter
			// list hid it. The first four channels fill images 1 to 4, and later entries are not
			// shown.
			image1.setVisibility(View.VISIBLE);
			image1.setImageURL(channelBeans.get(0).getLogo());
			image2.setImageURL(channelBeans.get(1).getLogo());
			image3.setImageURL(channelBeans.get(2).getLogo());
			image4.setImageURL(channelBeans.get(3).getLogo());
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This branch must match the one in onDataAttached so each image opens the channel whose
		// logo it shows. image1 is GONE in the short case, so it has no case here.
		if (channelBeans.size() < 10) {
			switch (v.getId()) {
			case R.id.image2:
				ChannelBean ballChannelBean = channelBeans.get(0);
				new Skip(mContext).skipToListActivity(ballChannelBean);
				break;
			case R.id.image3:
				ChannelBean ballChannelBean2 = channelBeans.get(1);
				new Skip(mContext).skipToListActivity(ballChannelBean2);
				break;
			case R.id.image4:
				ChannelBean ballChannelBean3 = channelBeans.get(2);
				new Skip(mContext).skipToListActivity(ballChannelBean3);

				break;

			}
		} else {
			switch (v.getId()) {
			case R.id.image1:
				ChannelBean ballChannelBean = channelBeans.get(0);
				new Skip(mContext).skipToListActivity(ballChannelBean);
				break;
			case R.id.image2:
				ChannelBean ballChannelBean2 = channelBeans.get(1);
				new Skip(mContext).skipToListActivity(ballChannelBean2);
				break;
			case R.id.image3:
				ChannelBean ballChannelBean3 = channelBeans.get(2);
				new Skip(mContext).skipToListActivity(ballChannelBean3);

				break;
			case R.id.image4:
				ChannelBean ballChannelBean4 = channelBeans.get(3);
				new Skip(mContext).skipToListActivity(ballChannelBean4);

				break;

			}
		}

	}

	/**
	 * List adapter showing one logo per item, sized for a three-column row; tapping an item opens
	 * that channel's list.
	 */
	public class GridAdapter<T extends ChannelBean> extends TsouAdapter<T> {
		private LayoutInflater inflater;

		public GridAdapter(Context context, List<T> list) {
			super(context, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holderView;
			// Views are inflated and looked up only when no recycled view is passed in. A recycled
			// view brings its holder back through its tag.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = View.inflate(mContext, R.layout.multi_item, null);
				holderView.imageView = (XImageView) convertView
						.findViewById(R.id.item_image);
				ViewGroup.LayoutParams params = holderView.imageView
						.getLayoutParams();
				// Height for a third of the screen less 20 px at a 177:78 ratio; e.g. sWidth 720
				// gives (220 * 78) / 177 = 17160 / 177 = 96 after integer division.
				params.height = (((StaticConstant.sWidth / 3) - 20) * 78) / 177;
				holderView.imageView.setLayoutParams(params);

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.imageView.setImageURL(((ChannelBean) getItem(position)).getLogo());
			// The listener is set again on every bind so it captures the current position and not
			// the one the recycled view was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChannelBean ballChannelBean = (ChannelBean) getItem(position);
					new Skip(mContext).skipToListActivity(ballChannelBean);
				}
			});
			return convertView;
		}

	}

	/**
	 * Works like GridAdapter, but each logo spans the full screen width and the description text
	 * view is looked up as well.
	 */
	public class GridAdapter3<T extends ChannelBean> extends TsouAdapter<T> {
		private LayoutInflater inflater;

		public GridAdapter3(Context context, List<T> list) {
			super(context, list);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holderView;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = View.inflate(mContext, R.layout.multi_item, null);
				holderView.imageView = (XImageView) convertView
						.findViewById(R.id.item_image);
				holderView.tvView2 = (TextView) convertView
						.findViewById(R.id.item_des);
				ViewGroup.LayoutParams params = holderView.imageView
						.getLayoutParams();
				// Full width less 20 px at a 614:124 ratio; e.g. sWidth 720 gives (700 * 124) /
				// 614 = 86800 / 614 = 141.
				params.height = (((StaticConstant.sWidth) - 20) * 124) / 614;
				holderView.imageView.setLayoutParams(params);

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			holderView.imageView.setImageURL(((ChannelBean) getItem(position)).getLogo());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ChannelBean ballChannelBean = (ChannelBean) getItem(position);
					new Skip(mContext).skipToListActivity(ballChannelBean);
				}
			});
			return convertView;
		}

	}

	/**
	 * Cached child views of one adapter item, kept in the item view's tag. Here only imageView is
	 * filled, plus tvView2 in GridAdapter3.
	 */
	class HolderView {
		XImageView imageView;
		TextView tvView1;
		TextView tvView2;
		LinearLayout bg_box;
	}
}
