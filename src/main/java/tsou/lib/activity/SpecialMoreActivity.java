/*
 * Lists the channels saved in AppShareData.channelList and opens a channel's list screen when it
 * is tapped. The options menu has one entry, which opens the settings screen.
 */
package tsou.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.AppShareData;
import tsou.lib.base.TsouAdapter;
import tsou.lib.base.TsouProtocolActivity;
import tsou.lib.bean.ChannelBean;
import tsou.lib.util.Skip;

/********************************* 特色版：更多栏目 ************************************/

public class SpecialMoreActivity extends TsouProtocolActivity implements AdapterView.OnItemClickListener {
	private ChannelAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_more);
		mMainTitleView.setText(R.string.title_activity_special_more);
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		mAdapter = new ChannelAdapter(this);
		listView.setAdapter(mAdapter);
		// Shows whatever list was stored earlier. The list starts as an empty ArrayList, so the
		// screen is empty until something fills it. refresh appends, and it runs once per
		// onCreate.
		mAdapter.refresh(AppShareData.channelList);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.special_more, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, MainSettingActivity.class).putExtra("ExtraHasBack", true));
			// Returning true marks the item as handled; any other item falls through to the
			// default handling.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight onto the adapter's list because this adapter is filled only once.
		new Skip(this).skipToListActivity(mAdapter.getItem(position));
	}

	class ChannelAdapter extends TsouAdapter<ChannelBean> {
		ChannelAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled, and only the title text is rebound for each position.
				convertView = View.inflate(mContext, R.layout.special_more_item, null);
			}
			((TextView) convertView.findViewById(R.id.ItemText)).setText(getItem(position).getTitle());
			return convertView;
		}
	}
}
