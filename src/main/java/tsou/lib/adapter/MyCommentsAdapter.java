/*
 * Binds each MyCommentsBean to a row inflated from mycomments_item. The row's view lookups are
 * cached in a holder stored as the view's tag. Each row shows the item's title, its content and a
 * shortened registration time, and every row uses the same drawable as its image.
 */
package tsou.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.MyCommentsBean;
import tsou.lib.config.TsouConfig;
import tsou.widget.XImageView;

@Deprecated
public class MyCommentsAdapter extends TsouAdapter<MyCommentsBean> {

	public MyCommentsAdapter(Context mContext) {
		super(mContext);
	}

	class HolderView {
		public XImageView img;

		public TextView title;
		public TextView comments;
		public TextView date;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hv;
		if (convertView == null) {
			hv = new HolderView();
			convertView = View.inflate(mContext, R.layout.mycomments_item,null);
			hv.img = (XImageView) convertView .findViewById(R.id.myComments_style_img);
			hv.title = (TextView) convertView.findViewById(R.id.myComments_style_title);
			hv.comments = (TextView) convertView.findViewById(R.id.myComments_style_comments);
			hv.date = (TextView) convertView.findViewById(R.id.myComments_style_date);
			// Storing the holder as the tag lets a recycled convertView take the else branch and
			// skip all four findViewById lookups.
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}

		MyCommentsBean item = mData.get(position);

		hv.title.setText(item.getTitle());
		hv.comments.setText(item.getContent());

		// Keeps only the first 16 characters of the registration time. A string shorter than 16
		// characters makes substring throw StringIndexOutOfBoundsException.
		hv.date.setText(mData.get(position).getRegtime().substring(0, 16));

		hv.img.setImageResource(R.drawable.mark1);
		
		TsouConfig.APP_CID.equals("205");
			
		return convertView;
		
	}
}
