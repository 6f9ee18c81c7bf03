/*
 * Lays out product lists in one of three styles chosen by the inherited type ID. ID_2 gives one
 * full-width card per item, ID_1 one compact row per item, and any other value a grid row holding
 * two items. getCount and getView switch on the same type ID, so row count and row layout match.
 * Each style keeps its child views in its own holder class stored as the row tag. Clicks come back
 * to onClick, which reads a data index from the clicked view's tag and opens the product detail
 * screen.
 */
package tsou.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.ImageListBean;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.Skip;
import tsou.widget.XImageView;

public class ProductAdapter extends TsouAdapter<ImageListBean> {
  public ProductAdapter(Context context) {
    super(context);
  }
  @Override
  public int getCount() {
    if (TypeConstant.ID_2.equals(mTypeID)) {
      return mData.size();
    }
    else if (TypeConstant.ID_1.equals(mTypeID)) {
      return mData.size();
    }
    // 每行两个
    return mData.size() % 2 == 0 ? mData.size() / 2 : mData.size() / 2 + 1;
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (TypeConstant.ID_2.equals(mTypeID)) {
      return getView2(position, convertView, parent);
    }
    else if (TypeConstant.ID_1.equals(mTypeID)) {
      return getView1(position, convertView, parent);
    }
    else {
      return getView0(position, convertView, parent);
    }
  }
  private View getView0(int position, View convertView, ViewGroup parent) {
    HolderView0 holder = null;
    if (convertView == null) {
      holder = new HolderView0();
      convertView = View.inflate(mContext, R.layout.pro_0_item, null);
      holder.imageViewList = (XImageView) convertView.findViewById(R.id.imageViewList);
      ViewGroup.LayoutParams lp = holder.imageViewList.getLayoutParams();
      // Each tile is sized from the screen width: with sWidth 720, width is 680 / 2 - 10 = 330 and
      // height is 680 / 8 * 3 = 255 under integer division. This is done only at inflation, since
      // reused views keep these params.
      lp.width = (StaticConstant.sWidth - 40) / 2 - 10;
      lp.height = (StaticConstant.sWidth - 40) / 8 * 3;
      holder.imageViewList1 = (XImageView) convertView.findViewById(R.id.imageViewList1);
      lp = holder.imageViewList1.getLayoutParams();
      lp.width = (StaticConstant.sWidth - 40) / 2 - 10;
      lp.height = (StaticConstant.sWidth - 40) / 8 * 3;
      holder.textViewList = (TextView) convertView.findViewById(R.id.textViewList);
      holder.textViewList1 = (TextView) convertView.findViewById(R.id.textViewList1);
      holder.price = (TextView) convertView.findViewById(R.id.price);
      holder.price1 = (TextView) convertView.findViewById(R.id.price1);
      convertView.setTag(holder);
    }
    else {
      holder = (HolderView0) convertView.getTag();
    }
    // Row p shows items 2p and 2p + 1; for example, row 2 shows items 4 and 5.
    int inLeft = position * 2;
    // Both halves are made visible first because a reused row may have had one hidden by the catch
    // blocks below.
    try {
      ((View)holder.textViewList.getParent()).setVisibility(View.VISIBLE);
      ((View)holder.textViewList1.getParent()).setVisibility(View.VISIBLE);
    } catch (Exception e1) {
    }
    // 左侧
    try {
      holder.textViewList.setText(mData.get(inLeft).getTitle());
      String image_url = mData.get(inLeft).getLogo();
      String Price = mData.get(inLeft).getPrice2();
      if (!(Price == null || Price.equals(null))) {
        holder.price.setVisibility(View.VISIBLE);
        // A price of "0.0" shows the no-quotation text instead of a number, and a null price hides
        // the price view.
        if ("0.0".equals(Price)) {
          holder.price.setText(R.string.no_quotation);
        }
        else
          holder.price.setText("￥" + Price);
      }
      else
        holder.price.setVisibility(View.GONE);
      holder.imageViewList.setImageURL(image_url, false);
      holder.imageViewList.setTag(inLeft);
      holder.imageViewList.setOnClickListener(this);
    } catch (Exception e) {
      try {
        ((View)holder.textViewList.getParent()).setVisibility(View.INVISIBLE);
      } catch (Exception e1) {
      }
    }
    // 右侧
    try {
      holder.textViewList1.setText(mData.get(inLeft + 1).getTitle());
      String Price = mData.get(inLeft + 1).getPrice2();
      if (!(Price == null || Price.equals(null))) {
        holder.price1.setVisibility(View.VISIBLE);
        if ("0.0".equals(Price)) {
          holder.price1.setText(R.string.no_quotation);
        }
        else
          holder.price1.setText("￥" + Price);
      }
      else
        holder.price1.setVisibility(View.GONE);
      String image_url1 = mData.get(inLeft + 1).getLogo();
      holder.imageViewList1.setImageURL(image_url1, false);
      holder.imageViewList1.setTag(inLeft + 1);
      holder.imageViewList1.setOnClickListener(this);
    } catch (Exception e1) {
      try {
        ((View)holder.textViewList1.getParent()).setVisibility(View.INVISIBLE);
      } catch (Exception e2) {
      }
    }
    // 图片类型不显示标题
    if (TypeConstant.ID_1.equals(mTypeID) && TypeConstant.IMAGE.equals(mType)) {
      holder.textViewList1.setVisibility(View.GONE);
      holder.textViewList.setVisibility(View.GONE);
    }
    return convertView;
  }
  public View getView1(int position, View convertView, ViewGroup parent) {

    HolderView1 holder = null;
    if (convertView == null) {
      holder = new HolderView1();
      convertView = View.inflate(mContext, R.layout.product_item, null);
      holder.proLogo = (XImageView) convertView.findViewById(R.id.proLogo);
      holder.proTitle = (TextView) convertView.findViewById(R.id.proTitle);
      holder.proPrice = (TextView) convertView.findViewById(R.id.proPrice);
      convertView.setTag(holder);
    }
    else {
      holder = (HolderView1) convertView.getTag();
    }
    // The position is stored under the proLogo id key on the row itself; onClick reads this keyed
    // tag for ID_1, since the plain tag holds the holder.
    convertView.setTag(R.id.proLogo, position);
    ImageListBean bean = mData.get(position);
    holder.proLogo.setImageURL(bean.getLogo(),true);
    holder.proTitle.setText(bean.getTitle());
    // For app CID "886" the price text is blanked; otherwise it gets a currency prefix.
    if(TsouConfig.APP_CID.equals("886")){
    	holder.proPrice.setText("");
    }
    else
    	holder.proPrice.setText("￥:" + bean.getPrice2());
    return convertView;

  }
  public View getView2(int position, View convertView, ViewGroup parent) {
    HolderView2 holder = null;
    if (convertView == null) {
      holder = new HolderView2();
      convertView = View.inflate(mContext, R.layout.pro_2_item, null);
      holder.proLogo = (XImageView) convertView.findViewById(R.id.ivLogo);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.proLogo.getLayoutParams();
      // The image keeps its layout's aspect ratio while stretching to the screen width minus
      // margins. For example, a layout 200 wide and 100 high with 20 px margins on a 720 px screen
      // becomes 680 wide and 340 high. The layout width must be a positive pixel size for this
      // ratio to hold.
      float scale = (float) params.height / (float) params.width;
      params.width = StaticConstant.sWidth - params.leftMargin - params.rightMargin;
      params.height = (int) (params.width * scale);

      holder.proTitle = (TextView) convertView.findViewById(R.id.tvTitle);
      holder.proPrice = (TextView) convertView.findViewById(R.id.tvPrice);
      convertView.setTag(holder);
    }
    else {
      holder = (HolderView2) convertView.getTag();
    }
    convertView.setTag(R.id.proLogo, position);
    ImageListBean bean = mData.get(position);
    holder.proLogo.setImageURL(bean.getLogo());
    holder.proTitle.setText(bean.getTitle());
    holder.proPrice.setText(bean.getPrice2());
    return convertView;

  }
  class HolderView0 {
    public LinearLayout llFather;
    public XImageView imageViewList;
    public TextView textViewList;
    public TextView price;
    public LinearLayout llFather1;
    public XImageView imageViewList1;
    public TextView textViewList1;
    public TextView price1;
  }
  class HolderView1 {
    public XImageView proLogo;
    public ImageView proArrow;
    public TextView proTitle;
    public TextView proPrice;
  }
  class HolderView2 {
    public XImageView proLogo;
    public TextView proTitle;
    public TextView proPrice;
  }
  @Override
  public void onClick(View v) {
    // ID_1 rows carry the index under the proLogo key; other styles read the plain tag, which the
    // grid sets on each image to its data index.
    int position = 0;// 取出tag 、位置
    if (TypeConstant.ID_1.equals(mTypeID)) {
      position = (Integer) v.getTag(R.id.proLogo);
    }
    else {
      position = (Integer) v.getTag();
    }
    ImageListBean bean = mData.get(position);
    String id = bean.getIid();
    // The bean is passed for both trailing arguments, along with its item id and the current type
    // and type ID.
    new Skip(mContext).skipToProductContentActivity(id, mType, mTypeID, "", bean, bean);
  }
}
