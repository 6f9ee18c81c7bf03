/*
 * Binds news items to recycled rows inflated from news_list_item, keeping the looked-up child
 * views in a holder stored as the row's tag. For each position it may pick a type icon from a
 * drawable table, then lets the item's logo decide whether the image shows. It can alternate even
 * and odd row backgrounds, and fills the title and description text. Data, type and type ID come
 * from inherited adapter state, which must be set before rows are drawn.
 */
package tsou.lib.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.activity.AppStart;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.NewsListBean;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TsouRescourse;
import tsou.lib.util.AdapterUtils;
import tsou.lib.util.HelpClass;
import tsou.widget.XImageView;

/**
 * 类说明：新闻列表适配器
 */
public class NewsListAdapter extends TsouAdapter<NewsListBean> {
public NewsListAdapter(Context context) {
	super(context);
}
@SuppressWarnings("deprecation")
@Override public View getView(int position, View convertView, ViewGroup parent) {
  HolderView holder = null;
  if (convertView == null) {
    holder = new HolderView();
    convertView = View.inflate(mContext, R.layout.news_list_item, null);
    holder.llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
    holder.title = (TextView) convertView.findViewById(R.id.news_item_title);//标题
    holder.imageView = (XImageView) convertView.findViewById(R.id.news_item_image);//列表式图片
    // The layout width is saved once at inflation because the no-logo branch below sets this same
    // view's width to 0; a reused row gets its width back from this saved value.
    holder.imageWidth = holder.imageView.getLayoutParams().width;//布局中的图标宽
    holder.date = (TextView) convertView.findViewById(R.id.news_item_time);//日期
    convertView.setTag(holder);//绑定ViewHolder对象
  }
  else {//取出ViewHolder对象
    holder = (HolderView) convertView.getTag();
  }
  mData.size();
  //按类型显示对应图标
  if (HelpClass.isEqual(mType, TsouConfig.LISTVIEW_HAS_ICON_TYPE_ARRAY)) {
    int ICON_ARRAY[] = TsouRescourse.drawable.ICON_ARRAY;
    // mTypeID must parse as an int and be a valid index into the icon table, or this throws; an
    // entry of -1 means that type has no icon.
    int id = Integer.parseInt(mTypeID);
    if (ICON_ARRAY[id] == -1) {
      holder.imageView.setVisibility(View.GONE);
    }
    else {
      holder.imageView.setVisibility(View.VISIBLE);
      holder.imageView.setImageResource(ICON_ARRAY[id]);//根据ID设置ICON
    }
  }
  //列表类型为图文类型
  if (!mData.get(position).getLogo().equals("") && !mData.get(position).getLogo().equals("0.gif")) {//logo为空或为0.gif时不显示图片
    holder.imageView.setVisibility(View.VISIBLE);
    holder.imageView.getLayoutParams().width = holder.imageWidth;//图标宽
    holder.imageView.setBackgroundURL(mData.get(position).getLogo());//设置item的图标
    holder.imageView.getLayoutParams().height = (int) AdapterUtils.getImageHeight(AppStart.scaleRate_W, 120);//图标高
  }else {
    holder.imageView.setVisibility(View.GONE);
    holder.imageView.getLayoutParams().width = 0;
  }
  //列表是否需要奇行偶行不同的背景TsouConfig中设置
  if (TsouConfig.LISTVIEW_HAS_DIFFERENT_BG) {
	
	  View myView;
    if (TsouConfig.LISTVIEW_HAS_BG_INCLUDE_ICON) myView = convertView;
    else myView = holder.llContent;
    // Position 0 counts as even, so rows 0, 2 and 4 get the even background and rows 1, 3 and 5
    // get the odd one.
    int DrawableID = (position % 2 == 0) ? TsouRescourse.drawable.LIST_VIEW_EVEN_BG : TsouRescourse.drawable.LIST_VIEW_ODD_BG;
    myView.setBackgroundResource(DrawableID);//设置背景
  }
  //标题
  if (!TextUtils.isEmpty(mData.get(position).getTitle())) {
    holder.title.setText(mData.get(position).getTitle());
  }
  else {
    holder.title.setText("");
  }
  //时间
  if (!TextUtils.isEmpty(mData.get(position).getDes())) {
    holder.date.setText(mData.get(position).getDes());
  }
  else {
    holder.date.setText("");
  }
  return convertView;
}
class HolderView {
  LinearLayout llContent;
  TextView title;
  TextView date;
  XImageView imageView;
  int imageWidth;
}
}
