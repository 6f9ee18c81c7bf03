/*
 * Binds NeedsBean items to rows inflated from needs_list_item, each showing a title and a
 * registration time cut to 19 characters. getItemViewType sorts rows into two types by whether the
 * item has a logo, and getView uses that type to show the logo or hide the image view. An earlier
 * icon step driven by the inherited mType and mTypeID also sets that image view, but the logo step
 * runs after it, so the logo step decides the final visibility. TsouConfig flags decide whether
 * rows get alternating even and odd backgrounds and which view receives them.
 */
package tsou.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.activity.AppStart;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.NeedsBean;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TsouRescourse;
import tsou.lib.util.AdapterUtils;
import tsou.lib.util.HelpClass;
import tsou.widget.XImageView;

public class NeedsAdapter extends TsouAdapter<NeedsBean> {
	protected String mNeedsType;
	private static final int TYPE_ONE = 0;
	private static final int TYPE_TWO = 1;
	
	public NeedsAdapter(Context context) {
		super(context);
	}
	
    public void setNeedsType(String mNeedsType){
    	this.mNeedsType = mNeedsType;
    }
    
    @Override
    public int getViewTypeCount(){
    	// Must equal the number of distinct values getItemViewType can return (TYPE_ONE and
    	// TYPE_TWO), because the list keeps recycled views separately per type.
    	return 2;
    }
    
    // items without a logo use TYPE_ONE, items with a logo TYPE_TWO
    @Override  
    public int getItemViewType(int position) {  
    	// An empty logo or "0.gif" counts as no logo. A null logo would throw NullPointerException
    	// on equals.
    	if(mData.get(position).getLogo().equals("") || mData.get(position).getLogo().equals("0.gif") ){  
            return TYPE_ONE;  
        }else{  
            return TYPE_TWO;  
        }  
    	
    }  
	
	class HolderView {
		LinearLayout llContent;
		public XImageView img;
		public TextView gallery_text;
		public TextView itemtext_info;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 String chid = mData.get(position).getChid(); 
		 int type = getItemViewType(position);   
		HolderView hv ;
		
		if(convertView == null){
			hv = new HolderView();
			
				convertView = View.inflate(mContext, R.layout.needs_list_item, null);
				hv.llContent = (LinearLayout)convertView.findViewById(R.id.llContent);//中部容器
				hv.img = (XImageView) convertView.findViewById(R.id.imageViewList);
				hv.gallery_text  = (TextView) convertView.findViewById(R.id.ItemText);
				hv.itemtext_info  = (TextView) convertView.findViewById(R.id.ItemText_Info);
				
				convertView.setTag(hv);
				
		} else {
			hv = (HolderView) convertView.getTag();
		}
		
		// 设置类型图标
		if (HelpClass.isEqual(mType, TsouConfig.LISTVIEW_HAS_ICON_TYPE_ARRAY)) {
			hv.img.setVisibility(View.VISIBLE);
			// mTypeID is parsed as an index into ICON_ARRAY, so it must be a numeric string within
			// that array's bounds.
			hv.img.setImageResource(TsouRescourse.drawable.ICON_ARRAY[Integer.parseInt(mTypeID)]);
		} else {
			hv.img.setVisibility(View.GONE);
		}
		// 根据类型加载图片
		if(type == TYPE_TWO){
			hv.img.setVisibility(View.VISIBLE);
			hv.img.setBlogBackgroundURL(mData.get(position).getLogo());
		        // The height is derived from a base of 120, scaled by the screen width ratio in
		        // AppStart.scaleRate_W.
		        hv.img.getLayoutParams().height = (int) AdapterUtils.getImageHeight(AppStart.scaleRate_W, 120);
		}else{
			hv.img.setVisibility(View.GONE);
		}

			if(TsouConfig.LISTVIEW_HAS_DIFFERENT_BG){
				View myView ;
				// Chooses whether the background covers the whole row including the icon, or only
				// the middle content container.
				if(TsouConfig.LISTVIEW_HAS_BG_INCLUDE_ICON){
					myView = convertView;
				}else{
					myView = hv.llContent;
				}
				
				int drawableId ;
				// Even positions get the even background and odd positions the odd one, so
				// position 3 gets LIST_VIEW_ODD_BG.
				if(position % 2 == 0){
					drawableId = TsouRescourse.drawable.LIST_VIEW_EVEN_BG;
				}else{
					drawableId = TsouRescourse.drawable.LIST_VIEW_ODD_BG;
				}
				myView.setBackgroundResource(drawableId);
			}
			
			hv.gallery_text.setText(mData.get(position).getTitle());
			
			// A regtime shorter than 19 characters makes substring throw
			// StringIndexOutOfBoundsException.
			String newDate =mData.get(position).getRegtime().substring(0, 19);		
	        hv.itemtext_info.setText(newDate);
		
		return convertView;
	}
}
