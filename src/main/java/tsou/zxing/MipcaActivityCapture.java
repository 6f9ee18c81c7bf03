/*
 * Scans codes from the camera preview by passing frames between two handlers. The camera hands a
 * frame to DecodeHandler on a background HandlerThread, which decodes it and posts success or
 * failure to mHandler on the main thread; after a failure, the next frame is requested 200 ms
 * later. stopScan releases the camera and nulls mCamera, which mHandler checks to drop late
 * messages, then quits the decode looper. An http(s) result opens in WebViewShow, and any other
 * text stays on screen.
 */
package tsou.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import camera.CameraDevice;
import tsou.lib.R;
import tsou.lib.activity.WebViewShow;
import tsou.lib.base.TsouProtocolActivity;

/********************************* 扫描二维码 ************************************/

public class MipcaActivityCapture extends TsouProtocolActivity {
	private CameraDevice	mCamera;
	private HandlerThread	mDecodeThread;
	private Handler			mDecodeHandler;
	private View			preview_view;
	private TextView		mResultView;

	// 主线程：解码结果
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message can arrive after stopScan; a null camera means scanning has ended.
			if (mCamera == null) {
				return;
			}
			if (msg.what == R.id.decode_succeeded) {
				handleDecode((Result) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				// 这一帧没有识别出来，取下一帧
				sendEmptyMessageDelayed(R.id.restart_preview, 200);
			} else if (msg.what == R.id.restart_preview) {
				// Only one frame is in flight, since the next is requested only after the previous
				// decode finishes.
				mCamera.requestPreviewFrame(mDecodeHandler, R.id.decode);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		mMainTitleView.setText("扫一扫");
		preview_view = findViewById(R.id.preview_view);
		mResultView = (TextView) findViewById(R.id.result);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once a text result is showing, resuming does not restart the camera, so the text stays.
		if (mResultView.getVisibility() == View.VISIBLE) {
			return;
		}
		try {
			mCamera = CameraDevice.open();
		} catch (IOException e) {
			mToastShow.show("无法打开摄像头");
			finish();
			return;
		}
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		// A new decode thread is made on every resume; stopScan quits the previous one.
		mDecodeHandler = new DecodeHandler(mDecodeThread.getLooper());
		mCamera.startPreview();
		mCamera.requestPreviewFrame(mDecodeHandler, R.id.decode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopScan();
	}

	private void stopScan() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			// A frame still being decoded finishes and posts its result, which mHandler then drops
			// because mCamera is null.
			mDecodeHandler.sendEmptyMessage(R.id.quit);
			// Also removes any pending delayed restart_preview.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private void handleDecode(Result result) {
		stopScan();
		String text = result.getText();
		if (text.regionMatches(true, 0, "http://", 0, 7) || text.regionMatches(true, 0, "https://", 0, 8)) {
			Intent intent = new Intent(mContext, WebViewShow.class);
			intent.putExtra("ExtraWebUrl", text);
			intent.putExtra("ExtraTitle", "扫描结果");
			startActivity(intent);
			finish();
		} else {
			// Any other text replaces the preview on screen.
			preview_view.setVisibility(View.GONE);
			mResultView.setVisibility(View.VISIBLE);
			mResultView.setText(text);
		}
	}

	// 解码线程：把预览帧交给 zxing
	class DecodeHandler extends Handler {
		private MultiFormatReader mReader = new MultiFormatReader();

		DecodeHandler(Looper looper) {
			super(looper);
			// Text is decoded as UTF-8 when the code itself gives no character set.
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			mReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode) {
				Result result = null;
				try {
					// arg1 and arg2 carry the frame's width and height; the crop covers the whole
					// frame without mirroring. A ReaderException means no code was found, and the
					// result stays null.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj, msg.arg1, msg.arg2,
							0, 0, msg.arg1, msg.arg2, false);
					result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
				} catch (ReaderException e) {
				} finally {
					// decodeWithState keeps state between calls, so the reader is reset after
					// every frame.
					mReader.reset();
				}
				if (result != null) {
					mHandler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
				} else {
					mHandler.sendEmptyMessage(R.id.decode_failed);
				}
			} else if (msg.what == R.id.quit) {
				// Ends the decode thread, and any frames still queued are dropped.
				getLooper().quit();
			}
		}
	}
}
