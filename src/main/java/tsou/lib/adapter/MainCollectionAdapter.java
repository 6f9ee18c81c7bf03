/*
 * Binds CollectBean favourites to news-style rows that show the title, the time the item was saved
 * and an optional image.
 */
package tsou.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.activity.AppStart;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.CollectBean;
import tsou.lib.util.AdapterUtils;
import tsou.widget.XImageView;

public class MainCollectionAdapter extends TsouAdapter<CollectBean> {

	public MainCollectionAdapter(Context ct) {
		super(ct);
	}

	class HolderView {
		public TextView title;
		public TextView date;
		public XImageView image ;
		public int imageWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hv ;
		if(convertView == null){
			hv = new HolderView();
			convertView = View.inflate(mContext, R.layout.news_list_item, null);
			hv.title  = (TextView) convertView.findViewById(R.id.news_item_title);
			hv.date  = (TextView) convertView.findViewById(R.id.news_item_time);
			hv.image =(XImageView) convertView.findViewById(R.id.news_item_image);
			// The layout's image width is saved once, so a row whose image was collapsed to width
			// 0 can get it back when it is reused for an item with a logo.
			hv.imageWidth = hv.image.getLayoutParams().width;
			
			convertView.setTag(hv);
			
		} else {
			hv = (HolderView) convertView.getTag();
		}
		
		CollectBean item= mData.get(position);
		hv.title.setText(mData.get(position).getInfotitle());// 标题
		// Keeps the first 16 characters of regtime; a shorter string throws
		// StringIndexOutOfBoundsException.
		String newDate =mData.get(position).getRegtime().substring(0, 16);
		hv.date.setText("收藏时间：" + newDate);
		// Both 0.gif and an empty logo hide the image and collapse its width.
		if(item.getInfologo().equals("0.gif")){
			hv.image.setVisibility(View.GONE);
			hv.image.getLayoutParams().width = 0;
		}
		else if(item.getInfologo().equals("")){
			hv.image.setVisibility(View.GONE);
			hv.image.getLayoutParams().width = 0;
		}else {
			hv.image.setVisibility(View.VISIBLE);
			hv.image.getLayoutParams().width = hv.imageWidth;
			
			// needs and blog items load through setBlogBackgroundURL and every other type through
			// setBackgroundURL; the image height is recomputed on each bind.
			if ((item.getInfotype().equals("needs"))) {
				hv.image.setBlogBackgroundURL(item.getInfologo());
			} else if ((item.getInfotype().equals("blog"))) {
				
				hv.image.setBlogBackgroundURL(item.getInfologo());
			}else {//news
				hv.image.setBackgroundURL(item.getInfologo());
				
			}
			hv.image.getLayoutParams().height =(int) AdapterUtils.getImageHeight(AppStart.scaleRate_W, 120);
		}		
		return convertView;
		
	}
	
}
