/*
 * Adapts a list of ChannelBean items to a ListView in one of two modes chosen by mTypeID: with
 * ID_2 each list row is a grid row holding two, three or four items, and otherwise each row holds
 * one item. getCount turns the item count into a row count, getView picks the matching row
 * builder, and each builder maps its row position back to item indices. Grid slots store their
 * item index as the view tag and send taps to onClick, which opens a list or content screen
 * through Skip. calc2 computes the cell size that getView2 uses, so it must run before rows are
 * first inflated.
 */
package tsou.lib.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.ChannelBean;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.HelpClass;
import tsou.lib.util.Skip;
import tsou.lib.util.UIResize;
import tsou.widget.XImageView;

public class ListColumnAdapter extends TsouAdapter<ChannelBean> implements View.OnClickListener{

	/**
	 * Read once at construction; when false, grid rows hide every slot's title.
	 */
	private boolean isNeedTitle = TsouConfig.LIST_HAS_COLUMN_TITLE;
	/**
	 * Cell width and height in pixels, set by calc2 and applied by getView2 to each newly inflated
	 * row; both stay 0 until calc2 runs.
	 */
	private int width;
	private int heigth;
	private   ListView father;
	public ListColumnAdapter(Context ct){
		super(ct);
	}

	
	/**
	 * Sizes grid cells from the screen width minus the list's horizontal padding and the gaps
	 * between cells, and replaces the divider with an empty drawable whose height becomes the
	 * vertical gap between rows. App id 1032 splits the width into four columns with three gaps
	 * and the default branch into three with two, e.g. width 720, no padding, spacing 12 gives
	 * (720 - 24) / 3 = 232. Height scales the width by BIAN_MIN_SCALE, then adds the vertical
	 * spacing and the divider height read before it is replaced.
	 */
	public void calc2 (ListView father){
		if(TsouConfig.APP_CID.equals("1032")){
			int leftAndRight = (int) mContext.getResources().getDimension(R.dimen.bianmin_horizontal_spacing);
			int topAndBottom = (int) mContext.getResources().getDimension(R.dimen.bianmin_vertical_spacing);
			width = (StaticConstant.sWidth - father.getPaddingLeft() - father.getPaddingRight() - leftAndRight * 3) / 4;
			heigth = (int) (width * TsouConfig.BIAN_MIN_SCALE) + topAndBottom + father.getDividerHeight();
			father.setDivider(new BitmapDrawable());
			father.setDividerHeight(topAndBottom);
		}else if(TsouConfig.APP_CID.equals("1561")){
			int leftAndRight = (int) mContext.getResources().getDimension(R.dimen.bianmin_horizontal_spacing);
			int topAndBottom = (int) mContext.getResources().getDimension(R.dimen.bianmin_vertical_spacing);
			// Splits the full width into three cells, ignoring padding and spacing, with height
			// kept at a 213:221 ratio; e.g. width 720 gives 719 / 3 = 239 wide and 239 * 221 / 213
			// = 247 high, using integer division from left to right.
			width = (StaticConstant.sWidth -1)/3;
			heigth = (StaticConstant.sWidth - 1)/3*221/213;
			father.setDivider(new BitmapDrawable());
			father.setDividerHeight(topAndBottom);
		}else {
			int leftAndRight = (int) mContext.getResources().getDimension(R.dimen.bianmin_horizontal_spacing);
			int topAndBottom = (int) mContext.getResources().getDimension(R.dimen.bianmin_vertical_spacing);
			width = (StaticConstant.sWidth - father.getPaddingLeft() - father.getPaddingRight() - leftAndRight * 2) / 3;
			heigth = (int) (width * TsouConfig.BIAN_MIN_SCALE) + topAndBottom + father.getDividerHeight();
			father.setDivider(new BitmapDrawable());
			father.setDividerHeight(topAndBottom);
		}
	}
	@Override
	public int getCount() {
		int size = mData.size();
		
		// With ID_2 the item count is rounded up to whole rows of three, four for app id 1032, or
		// two for an id ending in 2763; e.g. 7 items give 3, 2 or 4 rows. The later checks
		// overwrite the three-column result. Any other type id gives one row per item, and an
		// empty list gives 0 rows.
		if(TypeConstant.ID_2.equals(mTypeID)){
			// one row holds several items
			if(mData.size() % 3 == 0){
				size = mData.size()/3;
			} else {
				size = mData.size()/3 +1;				
			}
			if(TsouConfig.APP_CID.equals("1032")){
				if (mData.size() % 4 == 0) {
					size = mData.size() / 4;
				} else {
					size = mData.size() / 4 + 1;
				}
			}
			if((TsouConfig.APP_CID.endsWith("2763"))){
				if (mData.size() % 2 == 0) {
					size = mData.size() / 2;
				} else {
					size = mData.size() / 2 + 1;
				}
			}
			
		}else if(TypeConstant.ID_1.equals(mTypeID)){
			size = mData.size();
		}		
		
		return size;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The row builder must match getCount's column count: getView2_new reads two items per row
		// and getView2 reads three or four.
		if(TypeConstant.ID_2.equals(mTypeID)){
			if((TsouConfig.APP_CID.endsWith("2763"))){
				return getView2_new(position, convertView, parent);
			} else {
				return getView2(position, convertView, parent);
			}
		} else {
			return getView1(position, convertView, parent);
		}
	}
	
	/**
	 * One item per row, with views cached in the holder on first inflate. A logo equal to 0.gif
	 * hides the image, and any other logo is loaded and shown again, so a recycled row does not
	 * keep a previous row's hidden state.
	 */
	private View getView1(int position, View convertView, ViewGroup parent) {
		HolderView hv ;
		if(convertView == null){
			hv = new HolderView();
			convertView = View.inflate(mContext, R.layout.column_classification_item, null);
			hv.logo = (XImageView) convertView.findViewById(R.id.logo);
			hv.title = (TextView) convertView.findViewById(R.id.list_item_title);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		
		// 设置内容
		String logo = mData.get(position).getLogo();
		if(!HelpClass.isEqual(logo, "0.gif")){
			hv.logo.setVisibility(View.VISIBLE);
			hv.logo.setImageURL(logo,true);
		}else{
			hv.logo.setVisibility(View.GONE);
		}
		
		
		hv.title.setText(mData.get(position).getTitle());
		// Per-app logo resizing through UIResize, applied again on every bind.
		if(TsouConfig.APP_CID.equals("1032")){
			UIResize.setRelativeResizeUINew(hv.logo, 95);
		}
		if(TsouConfig.APP_CID.equals("1042")){
			UIResize.setRelativeResizeUINew(hv.logo, 80);
		}
		if (TsouConfig.APP_CID.equals("1092")) {
			UIResize.setLinearResizeUINew2(hv.logo, 124, 79);
		}
		if (TsouConfig.APP_CID.equals("1010")) {
			UIResize.setLinearResizeUINew2(hv.logo, 70, 40);
		}
		if (TsouConfig.APP_CID.equals("1008")) {
			UIResize.setRelativeResizeUINew2(hv.logo, 124, 79);
		}
		if (TsouConfig.APP_CID.equals("1145")) {
			UIResize.setLinearResizeUINew2(hv.logo, 124, 79);
		}
		return convertView;
	}
	/**
	 * Positive sizes go through lengthConvert; zero and negative values, such as the MATCH_PARENT
	 * and WRAP_CONTENT constants, pass through unchanged.
	 */
	private void setParams(View v, int width, int height) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = width > 0? lengthConvert(width) : width;
		lp.height = height > 0? lengthConvert(height) : height;
		v.setLayoutParams(lp);
	}
	// scales a length given for a 640px-wide design to the screen width
	private int lengthConvert(int original) {
		// e.g. sWidth 1080 turns 320 into 540; multiplying before dividing keeps the integer
		// result exact for this example.
		return StaticConstant.sWidth * original / 640;
	}
	
	/**
	 * Two items per row, at indices position*2 and position*2+1, with both images sized 320x248 in
	 * design units through one shared LayoutParams object. In the last row of an odd-sized list,
	 * e.g. 5 items at row 2, index 5 does not exist, so mData.get throws and the catch makes that
	 * slot invisible, clears its text and removes the click listener from ll2.
	 */
	private View getView2_new(int position, View convertView, ViewGroup parent) {
		HolderView2 hv2 ;
		if(convertView == null){
			hv2 = new HolderView2();
			 convertView = View.inflate(mContext, R.layout.image_company_list_item_new, null);
			 hv2.imageViewList = (XImageView) convertView.findViewById(R.id.imageViewList);
			 hv2.textViewList = (TextView) convertView.findViewById(R.id.textViewList);
			 hv2.imageViewList1 = (XImageView) convertView.findViewById(R.id.imageViewList1);
			 hv2.textViewList1 = (TextView) convertView.findViewById(R.id.textViewList1);
			convertView.setTag(hv2);
		}else{
			hv2 = (HolderView2) convertView.getTag();
        }
		
		int b = position*2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)hv2.imageViewList.getLayoutParams();
		lp.width = lengthConvert(320);
		lp.height= lengthConvert(248);
		hv2.imageViewList.setLayoutParams(lp);
		hv2.imageViewList1.setLayoutParams(lp);
		// 设置内容
		try {
			String data = mData.get(b).getLogo();
			hv2.imageViewList.setVisibility(View.VISIBLE);
			hv2.imageViewList.setImageURL(data,true);
			// The tag holds the item index rather than the row position, so onClick can look the
			// bean up directly.
			hv2.imageViewList.setTag(b);
			hv2.imageViewList.setOnClickListener(this);
			if(isNeedTitle){
				hv2.textViewList.setVisibility(View.VISIBLE);
				hv2.textViewList.setText(mData.get(b).getTitle());
			}else {
				hv2.textViewList.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			hv2.imageViewList.setVisibility(View.INVISIBLE);
		}

		try {
			String data = mData.get(b + 1).getLogo();
			hv2.imageViewList1.setVisibility(View.VISIBLE);
			hv2.imageViewList1.setImageURL(data,true);
			hv2.imageViewList1.setTag(b + 1);
			hv2.imageViewList1.setOnClickListener(this);
			if (isNeedTitle) {
				hv2.textViewList1.setVisibility(View.VISIBLE);
				hv2.textViewList1.setText(mData.get(b + 1).getTitle());
			} else {
				hv2.textViewList1.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			hv2.imageViewList1.setVisibility(View.INVISIBLE);
			hv2.textViewList1.setText("");
			convertView.findViewById(R.id.ll2).setOnClickListener(null);
		}
		
		return convertView;
	}
	
	
	
	/**
	 * Three items per row, or four for app id 1032, starting at position*3 or position*4. Views
	 * are inflated and sized only for new rows, using width and heigth from calc2, so recycled
	 * rows keep the sizes set when they were inflated.
	 */
	private View getView2(int position, View convertView, ViewGroup parent) {
		HolderView2 hv2 ;
		if(convertView == null){
			hv2 = new HolderView2();
			if(TsouConfig.APP_CID.equals("1032")){
				convertView = View.inflate(mContext, R.layout.image_company_list_item1, null);
			}else{
				convertView = View.inflate(mContext, R.layout.image_company_list_item, null);
			}
			hv2.imageViewList = (XImageView) convertView.findViewById(R.id.imageViewList);
			hv2.textViewList = (TextView) convertView.findViewById(R.id.textViewList);
			hv2.imageViewList1 = (XImageView) convertView.findViewById(R.id.imageViewList1);
			hv2.textViewList1 = (TextView) convertView.findViewById(R.id.textViewList1);
			hv2.imageViewList2 = (XImageView) convertView.findViewById(R.id.imageViewList2);
			hv2.textViewList2 = (TextView) convertView.findViewById(R.id.textViewList2);
			if(TsouConfig.APP_CID.equals("1032")){
				
				hv2.imageViewList3 = (XImageView) convertView.findViewById(R.id.imageViewList3);
				hv2.textViewList3 = (TextView) convertView.findViewById(R.id.textViewList3);
			}
			// lp is the first image's own params object, so changing it also resizes that image;
			// the same object is then set on the other slots.
			ViewGroup.LayoutParams lp = hv2.imageViewList.getLayoutParams();
			lp.width = width;
			lp.height = heigth;
			if(isNeedTitle){
				lp.height = lp.height+hv2.textViewList.getMeasuredHeight();
			}
			hv2.imageViewList1.setLayoutParams(lp);
			hv2.imageViewList2.setLayoutParams(lp);
			if (TsouConfig.APP_CID.equals("1032")) {
				hv2.imageViewList3.setLayoutParams(lp);
			}
			
			convertView.setTag(hv2);
		}else{
			hv2 = (HolderView2) convertView.getTag();
        }
		int b = position*3;
		if(TsouConfig.APP_CID.equals("1032")){
			b = position*4;
		}
		// 设置内容
		String data = mData.get(b).getLogo();
		hv2.imageViewList.setVisibility(View.VISIBLE);
		hv2.imageViewList.setImageURL(data,true);
		hv2.imageViewList.setTag(b);
		hv2.imageViewList.setOnClickListener(this);
		if(isNeedTitle){
			hv2.textViewList.setVisibility(View.VISIBLE);
			hv2.textViewList.setText(mData.get(b).getTitle());
		}else {
			hv2.textViewList.setVisibility(View.GONE);
		}
		
		// Later slots can fall past the end of the data in the last row; the exception from
		// mData.get leaves those slots invisible with empty titles.
		try {
			String data1 = mData.get(b + 1).getLogo();
			hv2.imageViewList1.setVisibility(View.VISIBLE);
			hv2.imageViewList1.setImageURL(data1,true);
			hv2.imageViewList1.setTag(b + 1);
			hv2.imageViewList1.setOnClickListener(this);
			
			if (isNeedTitle) {
				hv2.textViewList1.setVisibility(View.VISIBLE);
				hv2.textViewList1.setText(mData.get(b + 1).getTitle());
			} else {
				hv2.textViewList1.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			hv2.imageViewList1.setVisibility(View.INVISIBLE);
			hv2.textViewList1.setText("");
		}
		try {
			String data1 = mData.get(b + 2).getLogo();
			hv2.imageViewList2.setVisibility(View.VISIBLE);
			hv2.imageViewList2.setImageURL(data1,true);
			hv2.imageViewList2.setTag(b + 2);
			hv2.imageViewList2.setOnClickListener(this);
			if (isNeedTitle) {
				hv2.textViewList2.setVisibility(View.VISIBLE);
				hv2.textViewList2.setText(mData.get(b+2).getTitle());
			} else {
				hv2.textViewList2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			hv2.imageViewList2.setVisibility(View.INVISIBLE);
			hv2.textViewList2.setText("");
		}

		// Only app id 1032 inflates the four-slot layout and fills imageViewList3.
		if (TsouConfig.APP_CID.equals("1032")) {
			try {
				
				String data2 = mData.get(b + 3).getLogo();
				hv2.imageViewList3.setVisibility(View.VISIBLE);
				hv2.imageViewList3.setImageURL(data2,true);
				hv2.imageViewList3.setTag(b + 3);
				hv2.imageViewList3.setOnClickListener(this);
				if (isNeedTitle) {
					hv2.textViewList3.setVisibility(View.VISIBLE);
					hv2.textViewList3.setText(mData.get(b + 3).getTitle());
				} else {
					hv2.textViewList3.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				hv2.imageViewList3.setVisibility(View.INVISIBLE);
				hv2.textViewList3.setText("");
			}
		}

		return convertView;
	}
	
	class HolderView{
		XImageView logo;
		TextView title;
	}
	/**
	 * Slot 2 is filled only by getView2, and slot 3 only for app id 1032.
	 */
	class HolderView2{
		public XImageView imageViewList;
		public TextView textViewList;
		public XImageView imageViewList1;
		public TextView textViewList1;
		public XImageView imageViewList2;
		public TextView textViewList2;
		public XImageView imageViewList3;
		public TextView textViewList3;
	}

	@Override
	public void onClick(View v) {
		// The tag is the data index set when the slot was bound. With ID_2 the tap opens a list
		// screen for the bean, with ID_1 a content screen, and any other type id does nothing.
		int position = (Integer)v.getTag();
		ChannelBean bean = mData.get(position);
		Skip skip = new Skip(mContext);
		if(TypeConstant.ID_2.equals(mTypeID)){
			skip.skipToListActivity(bean);
		}else if(TypeConstant.ID_1.equals(mTypeID)){
			skip.skipToContentActivity(mType, mTypeID, bean);
		}

	}
	
}
