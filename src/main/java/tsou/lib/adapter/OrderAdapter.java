/*
 * Shows a user's orders with their pay and shipping status. Each row's button becomes either a
 * payment action for unpaid orders or a confirm-receipt action for paid ones. Rows are built once
 * per recycled view, and the button's tag is re-pointed at the current order on each bind, so the
 * one click listener made at inflation acts on the order shown. Payment either opens a web page
 * or, when special payment is configured, fetches the order's lines in the background, joins their
 * titles into a description and hands it to the Alipay helper. Successful confirmations and
 * deletions notify the registered refresh listener so the owner can reload.
 */
package tsou.lib.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.pay.lib.PayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import luki.base.AppException;

import tsou.lib.R;
import tsou.lib.activity.WebViewShow;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.AsyncResult;
import tsou.lib.bean.OrderBean;
import tsou.lib.config.NetworkConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.protocol.Protocol;
import tsou.lib.util.ServersPort;
import tsou.lib.util.ToastShow;

public class OrderAdapter extends TsouAdapter<OrderBean> {
  private ToastShow mToastShow;
  private String httpUrl;
  private String deleteCode;
  /**
   * Holds the order lines from the latest special-payment detail fetch; it is cleared and refilled
   * on the background thread, then read in onPostExecute to build the description.
   */
  private List<OrderBean> list = new ArrayList<OrderBean>();
  /**
   * Holds the payment description built from those line titles; it is reset before each build, so
   * it stays empty when the detail fetch fails.
   */
  private StringBuffer Des = new StringBuffer("");
  /**
   * Optional; when null, successful confirmations and deletions only show a toast.
   */
  private OrderReflushListener reflushListener;
  public OrderAdapter(Context context) {
    super(context);
    mToastShow = ToastShow.getInstance(context);
  }
  public void setReflushListener(OrderReflushListener reflushListener) {
    this.reflushListener = reflushListener;
  }
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    final OrderBean data = getItem(position);
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_order, null);
      holder.mTitle = (TextView) convertView.findViewById(R.id.title);
      holder.mOrderNum = (TextView) convertView.findViewById(R.id.orderNum);
      holder.mPrice = (TextView) convertView.findViewById(R.id.price);
      holder.mTime = (TextView) convertView.findViewById(R.id.time);
      holder.mNum = (TextView) convertView.findViewById(R.id.num);
      holder.mPayStatus = (TextView) convertView.findViewById(R.id.payStatus);
      holder.mOrderStatus = (TextView) convertView.findViewById(R.id.orderStatus);
      holder.mBtnPay = (Button) convertView.findViewById(R.id.pay);
      // The listener reads the order from the button's tag at click time instead of capturing
      // data, because it is created only for new views and the tag is updated to the current order
      // when the row is rebound.
      holder.mBtnPay.setTag(data);
      holder.mBtnPay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final OrderBean data = (OrderBean) v.getTag();
          if (data.getPayStatus().equals("0")) {//未付款
            if (TsouConfig.NEED_SPECIAL_PAYMENT == false) {//(一般支付)
              String ordernum = data.getOrdernum();
              String url = NetworkConstant.sPortServe() + "Alipay_Send?str=" + ordernum;
              // The shared content sign is set before launching the page; WebViewShow gets the URL
              // and title through the extras below.
              AppShareData.contentSign = TypeConstant.TXT;
              Intent it = new Intent(mContext, WebViewShow.class);
              it.putExtra("ExtraWebUrl", url);
              it.putExtra("ExtraTitle", "支付宝");
              mContext.startActivity(it);
            }
            else {//特殊支付
              new AsyncTask<String, Void, Integer>() {
                @SuppressLint("NewApi")
                @Override
                protected Integer doInBackground(String... params) {
                  // Runs off the UI thread with the order number; a null, empty or "[]" response
                  // returns -1, a parsed list returns 1, and an AppException also returns -1.
                  String httpUrl = ServersPort.getInstance().OrderDetail_List(params[0]);
                  int task = -1;
                  try {
                    String detailsJson = Protocol.getInstance(mContext).getJsonData(httpUrl);
                    if (detailsJson == null || detailsJson.equals("") || detailsJson.equals("[]")) return -1;
                    Type listType = new TypeToken<ArrayList<OrderBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    list.clear();
                    list.addAll(gson.<List<OrderBean>> fromJson(detailsJson, listType));
                    return 1;
                  } catch (AppException e) {
                    e.printStackTrace();
                    return task;
                  }
                }
                @Override
                protected void onPostExecute(Integer result) {
                  // Runs on the UI thread; on failure the description stays empty but payment
                  // still starts. For example, lines titled A and B give "A  B  ", with each title
                  // followed by two spaces.
                  Des.setLength(0);
                  if (result == 1) {
                    for (OrderBean bean : list) {
                      Des.append(bean.getTitle() + "  ");
                    }
                  }
                  // mContext must be an Activity here, otherwise the cast throws.
                  PayUtils payUtil = new PayUtils((Activity) mContext);
                  payUtil.pay(mContext.getString(R.string.app_name), Des.toString(), data.getPrice(), data.getOrdernum(), TsouConfig.PARTNER, TsouConfig.SELLER, TsouConfig.RSA_PRIVATE);
                }
              }.execute(data.getOrdernum());
            }
          }
          else {//已付款可以确定收货
            AlertDialog.Builder b = new AlertDialog.Builder(mContext).setTitle("提示").setMessage("要确认收货吗？");
            b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                new AsyncTask<String, Void, Integer>() {
                  @SuppressLint("NewApi")
                  @Override
                  protected Integer doInBackground(String... params) {
                    String id = params[0];
                    String httpUrl = ServersPort.getInstance().Order_Status(id);
                    int task = -1;
                    try {
                      String JSONString = "";
                      JSONString = Protocol.getInstance(mContext).getJsonData(httpUrl);
                      if (JSONString != null) {
                        // Only a response exactly equal to "1" counts as success; null, empty,
                        // "[]", any other text, or an AppException leaves task at -1.
                        if (!JSONString.isEmpty() && !JSONString.equals("[]") && JSONString.equals("1")) task = 1;
                      }
                      return task;
                    } catch (AppException e) {
                      e.printStackTrace();
                    }
                    return task;
                  }
                  @Override
                  protected void onPostExecute(Integer result) {
                    if (result == 1) {
                      mToastShow.show("确认收货成功");
                      if (reflushListener != null) {
                        reflushListener.reflush();
                      }
                        
                    } else {
                      mToastShow.show("确认收货失败");
                    }
                  }
                }.execute(data.getId());
              }
            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
              }
            }).show();
          }
        }
      });
      holder.mNum = (TextView) convertView.findViewById(R.id.num);
      convertView.setTag(holder);
    }
    else {
      holder = (ViewHolder) convertView.getTag();
    }
    if (data.getPayStatus().equals("1")) {//已付款
      holder.mPayStatus.setTextColor(Color.rgb(0, 255, 0));
    }
    else
      holder.mPayStatus.setTextColor(Color.rgb(255, 0, 0));
    // Colors are set on every bind because views are reused; for send status only 0 (red), 1
    // (green), and 2 and 11 (black) are handled, so any other value keeps whatever color the
    // reused view had.
    if (data.getSendStatus().equals("0")) {//未发货
      holder.mOrderStatus.setTextColor(Color.rgb(255, 0, 0));
    }
    else 
      if (data.getSendStatus().equals("1")) {//处理中
      holder.mOrderStatus.setTextColor(Color.rgb(0, 255, 0));
    }
    else 
      if (data.getSendStatus().equals("2")) {//已发货
      holder.mOrderStatus.setTextColor(Color.rgb(0, 0, 0));
    }
    else 
      if (data.getSendStatus().equals("11")) {//已收货
      holder.mOrderStatus.setTextColor(Color.rgb(0, 0, 0));
    }
    holder.mPayStatus.setText(data.getPayStatusString());
    holder.mOrderStatus.setText(data.getSendStatusString());
    // The button's visibility and label come from the order bean; the tag is refreshed here so a
    // reused button acts on this row's order.
    if (data.isPayBtnVisible()) {
      holder.mBtnPay.setVisibility(View.VISIBLE);
      holder.mBtnPay.setText(data.getPayBtnString());
      holder.mBtnPay.setTag(data);
    }
    else
      holder.mBtnPay.setVisibility(View.GONE);
    holder.mTitle.setText(data.getTitle());
    holder.mOrderNum.setText(data.getOrdernum());
    holder.mPrice.setText("￥" + data.getPrice());
    holder.mTime.setText(data.getRegtime());
    holder.mNum.setText(data.getNum());
    return convertView;
  }
  class ViewHolder {
    private TextView mTitle;
    private TextView mOrderNum;
    private TextView mPrice;
    private TextView mTime;
    private TextView mNum;
    private TextView mPayStatus;
    private TextView mOrderStatus;
    private Button mBtnPay;
  }
  /**
   * Input for Async: the URL to call and a task code, where 1 means a deletion and any other value
   * means a purchase quantity change, which selects the messages shown.
   */
  class Params {
    AsyncResult.ResultType type;
    String url;
    int task;//用意是为了区分删除和数量修改
  }
  /**
   * Calls the URL in the background and returns 1 only when the response is exactly "1", else -1.
   * onPostExecute reads the mParams saved in doInBackground to pick the toast, and a successful
   * deletion also triggers the refresh listener.
   */
  class Async extends AsyncTask<Params, Void, Integer> {
    Params mParams;
    @SuppressLint("NewApi")
    @Override
    protected Integer doInBackground(Params... params) {
      mParams = params[0];
      try {
        String JSONString = "";
        JSONString = Protocol.getInstance(mContext).getJsonData(mParams.url);
        if (JSONString != null) {
          if (!JSONString.isEmpty()) {
            if (!JSONString.equals("[]")) {
              boolean s = JSONString.equals("1");
              if (s)
                return 1;
            }
          }
        }
      } catch (AppException e) {
        e.printStackTrace();
      }
      return -1;
    }
    @Override
    protected void onPostExecute(Integer result) {
      ToastShow ts = ToastShow.getInstance(mContext);
      if (mParams.task == 1) {
        if (result == 1) {
          ts.show(R.string.deleteSuccess);
          if (reflushListener != null) {
            reflushListener.reflush();
          }
        }
          
        else
          ts.show(R.string.delete_error);
      }
      else {
        if (result == 1)
          ts.show("购买数量修改成功");
        else
          ts.show("购买数量修改失败");
      }
    }
  }
  /**
   * Implemented by the list's owner to reload orders after a change made from a row.
   */
  public interface OrderReflushListener {
    void reflush();
  }
}
