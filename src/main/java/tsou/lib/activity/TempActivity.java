/*
 * Shows the phone number held in resources and opens the dialer with that number filled in when it
 * is tapped.
 */
package tsou.lib.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tsou.lib.R;
import tsou.lib.base.TsouProtocolActivity;

/********************************* 招商电话 ************************************/

public class TempActivity extends TsouProtocolActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp);
		TextView tel = (TextView) findViewById(R.id.text_tel);
		tel.setText(R.string.telephone);
		tel.setOnClickListener(this);
	}

	/**
	 * ACTION_DIAL only fills the number into the dialer, and the user still places the call, so no
	 * call permission is needed.
	 */
	@Override
	public void onClick(View v) {
		// 拨打招商电话
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.telephone))));
	}
}
