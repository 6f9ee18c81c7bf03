/*
 * Binds BookBean entries to list rows that show a title, contact name, phone and status, plus one
 * label and value line for each sub-item, built into llContent. A non-empty phone number is
 * underlined and opens the dialer when tapped.
 */
package tsou.lib.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.TsouAdapter;
import tsou.lib.bean.BookBean;

public class MainBookAdapter extends TsouAdapter<BookBean> {

	private Context context;
	public MainBookAdapter(Context ct) {
		super(ct);
		this.context=ct;
	}
	
	class HolderView {
		LinearLayout llContent;
		public TextView title;
		public TextView name;
		public TextView tel;
		public TextView add;
		public TextView time;
		public Button book_cancel;
		public TextView note;
		public TextView book_status;//预订状态
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView hv ;
		if(convertView == null){
			hv = new HolderView();
			convertView = View.inflate(mContext, R.layout.book_list_item, null);
			hv.llContent = (LinearLayout)convertView.findViewById(R.id.llContent);//中部容器
			hv.title  = (TextView) convertView.findViewById(R.id.book_title);
			hv.name=(TextView)convertView.findViewById(R.id.book_name);//联系人
			hv.tel =(TextView)convertView.findViewById(R.id.book_tel);//联系电话
			hv.add=(TextView)convertView.findViewById(R.id.book_add);
			hv.note  = (TextView) convertView.findViewById(R.id.book_note);
			hv.time = (TextView) convertView.findViewById(R.id.book_time);
			hv.book_status = (TextView) convertView.findViewById(R.id.book_status);//预订状态
			hv.book_cancel=(Button)convertView.findViewById(R.id.book_cancel);//取消預定
			
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		
		}
		// A recycled row still holds the previous booking's sub-item lines, so they are removed
		// before new ones are inflated; empty content shows the 暂无信息 placeholder instead.
		hv.llContent.removeAllViews();
			if(mData.get(position).getItems().size()>0){
			for(int k = 0;k< mData.get(position).getItems().size(); k++){
				View   childLayout = View.inflate(mContext, R.layout.booklist_value_item, null);
				TextView	tv1  =(TextView)childLayout.findViewById(R.id.book_title);
				TextView	tv =(TextView)childLayout.findViewById(R.id.book_add);
				hv.llContent.addView(childLayout);
				tv1.setText(mData.get(position).getItems().get(k).getTitle()+"：");//标题
				if(mData.get(position).getItems().get(k).getConent().equals("")){
					tv.setText("暂无信息");
				}else{
					tv.setText(mData.get(position).getItems().get(k).getConent());
				}
			}
			}
		// Any exception while filling these fields is swallowed, so the row is returned with
		// whatever was set before it.
		try {
			hv.title.setText(mData.get(position).getTitle());// 标题
			hv.name.setText(mData.get(position).getName());//联系人
				
				//添加下划线
				hv.tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   
				hv.tel.setText(mData.get(position).getTel());
				hv.book_status.setText(mData.get(position).getStatus());
				//拨出电话
				 final String telNum =hv.tel.getText().toString();
				// An empty number makes the contact block INVISIBLE, keeping its space as a blank
				// line; a non-empty one sets it VISIBLE again, which restores recycled rows.
				if (!telNum.equals("")) {
					convertView.findViewById(R.id.book_ll).setVisibility(View.VISIBLE);
					hv.tel.setOnClickListener(new View.OnClickListener() {  
			            @Override  
			            public void onClick(View v) {
			       
			            	
			            	Uri uri = Uri.parse("tel:"+telNum);  
			                Intent it = new Intent(Intent.ACTION_DIAL, uri);  
			                // NEW_TASK lets startActivity work when context is not an Activity.
			                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                context.startActivity(it);         
			            }  
			        });  
					
				
				}else{
					//出空白行
					LinearLayout book_ll=(LinearLayout)convertView.findViewById(R.id.book_ll);//联系方式id
					book_ll.setVisibility(View.INVISIBLE);
				}
		}  catch (Exception e) {
			
		}
		return convertView;
	}
	
}
