/*
 * Shows a swipeable gallery of the pictures in an AlbumData that arrives through the intent, with
 * the album title, an "n/total" counter and the caption of the current picture. onCreate falls
 * back to an empty album and an empty picture list when the extra or its list is missing, so later
 * methods read mPics without null checks. Both the page-change listener and the first selection go
 * through showIndex. currentUrl reads the pager's current item, so the save and share buttons
 * always act on the visible picture.
 */
package photoview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tsou.lib.R;
import tsou.lib.config.IntentExtra;
import tsou.lib.tools.TsouConstants;
import tsou.lib.util.ToastShow;
import tsou.share.UMShareUtil;
import tsou.widget.XImageView;

/**
 * 相册：左右滑动浏览 AlbumData 中的图片，显示标题、序号“n/总数”和图片说明，可保存、分享当前图片
 */
public class AlbumActivity extends Activity implements View.OnClickListener {
	private AlbumData mAlbumData;
	private List<AlbumPic> mPics;
	private TextView mTitleView, mIndexView, mContentView;
	private ViewPager mViewPager;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		mAlbumData = (AlbumData) getIntent().getSerializableExtra(IntentExtra.EXTRA_ALBUM_DATA);
		if (mAlbumData == null) {
			// When the extra is absent, an empty album still lets the screen open and show a 0/0
			// counter.
			mAlbumData = new AlbumData();
		}
		mPics = mAlbumData.getAlbumPics() == null ? new ArrayList<AlbumPic>() : mAlbumData.getAlbumPics();

		mTitleView = (TextView) findViewById(R.id.vp_title);
		mIndexView = (TextView) findViewById(R.id.vp_index);
		mContentView = (TextView) findViewById(R.id.vp_content);
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);
		findViewById(R.id.vp_back).setOnClickListener(this);
		findViewById(R.id.vp_download).setOnClickListener(this);
		findViewById(R.id.vp_share).setOnClickListener(this);

		mTitleView.setText(mAlbumData.getTitle());
		mViewPager.setAdapter(new AlbumAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// Keeps the requested start index in range. With 3 pictures, an index of 7 becomes min(7,
		// 2) = 2 and an index of -1 becomes 0. With no pictures, min gives -1 and max raises it to
		// 0, which showIndex handles through its empty branch.
		int index = Math.max(0, Math.min(mAlbumData.getIndex(), mPics.size() - 1));
		mViewPager.setCurrentItem(index);
		// The page listener is not relied on for the first page, so the counter and caption are
		// filled in directly here.
		showIndex(index);

		// The dialog is built once and handed to the image saver on every download click.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.text_dialog_wait);
		mProgressDialog.setMessage(getString(R.string.text_is_save));
	}

	private void showIndex(int position) {
		if (mPics.isEmpty()) {
			mIndexView.setText("0/0");
			mContentView.setText("");
			return;
		}
		// The counter is shown 1-based: position 0 of 3 pictures displays "1/3".
		mIndexView.setText((position + 1) + "/" + mPics.size());
		mContentView.setText(mPics.get(position).getContent());
	}

	private String currentUrl() {
		// Returns null for an empty album, and onClick uses that null to skip saving and sharing.
		return mPics.isEmpty() ? null : mPics.get(mViewPager.getCurrentItem()).getUrl();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vp_back) {
			finish();
		} else if (v.getId() == R.id.vp_download) {
			if (currentUrl() != null) {
				TsouConstants.detailImageSaver.saveBitMap(currentUrl(), 1000, mProgressDialog,
						ToastShow.getInstance(this));
			}
		} else if (v.getId() == R.id.vp_share) {
			if (currentUrl() != null) {
				// All share switches and app keys come from the launching intent. A flag that is
				// not supplied defaults to false, and a key that is not supplied is null.
				Intent intent = getIntent();
				// The shared text is the album title, a space and the picture URL, and the URL is
				// also passed on its own.
				new UMShareUtil(this, intent.getBooleanExtra(IntentExtra.HAS_WX_SHARE, false),
						intent.getBooleanExtra(IntentExtra.HAS_WX_CIRCLE_SHARE, false),
						intent.getBooleanExtra(IntentExtra.HAS_QQ_SHARE, false),
						intent.getBooleanExtra(IntentExtra.HAS_QQ_SPACE_SHARE, false),
						intent.getStringExtra(IntentExtra.APP_WX_ID), intent.getStringExtra(IntentExtra.APP_WX_KEY),
						intent.getStringExtra(IntentExtra.APP_QQ_ID), intent.getStringExtra(IntentExtra.APP_QQ_KEY))
						.share(mAlbumData.getTitle() + " " + currentUrl(), currentUrl());
			}
		}
	}

	/**
	 * Creates one XImageView per page on demand. The view itself is returned as the page key, so
	 * isViewFromObject compares identity and destroyItem removes that same view from the
	 * container.
	 */
	private class AlbumAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPics.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			XImageView imageView = new XImageView(AlbumActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageURL(mPics.get(position).getUrl());
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
