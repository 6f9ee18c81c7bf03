package camera;

import android.os.Handler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stands in for the phone's camera (android.hardware.Camera in preview mode) that the QR scanner
 * tsou.zxing.MipcaActivityCapture reads frames from. There is no camera here: the "lens" sees the
 * image file named by system property tsou.camera.image (PNG, JPEG, GIF or BMP). Each preview
 * frame is that picture as a camera hands it over: NV21 bytes (the luminance plane, then the
 * chroma plane at neutral grey), sent to the handler as Message(what, width, height, data).
 * open() fails as Camera.open() does on a device without a camera when the property is unset or
 * names no readable image.
 */
public class CameraDevice {

	public static final String PROPERTY_IMAGE = "tsou.camera.image";

	private final File mImage;
	private boolean mPreviewing;

	private CameraDevice(File image) {
		mImage = image;
	}

	public static CameraDevice open() throws IOException {
		String path = System.getProperty(PROPERTY_IMAGE);
		if (path == null || !new File(path).canRead()) {
			throw new IOException("No camera: set " + PROPERTY_IMAGE + " to an image file");
		}
		return new CameraDevice(new File(path));
	}

	public void startPreview() {
		mPreviewing = true;
	}

	public void stopPreview() {
		mPreviewing = false;
	}

	/** One-shot preview callback: the next frame goes to handler as message what. */
	public void requestPreviewFrame(Handler handler, int what) {
		if (!mPreviewing || handler == null) {
			return;
		}
		try {
			BufferedImage img = ImageIO.read(mImage);
			if (img == null) {
				throw new IOException("Unreadable image " + mImage);
			}
			int width = img.getWidth();
			int height = img.getHeight();
			byte[] data = new byte[width * height * 3 / 2 + 1];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int argb = img.getRGB(x, y);
					int r = (argb >> 16) & 0xff;
					int g = (argb >> 8) & 0xff;
					int b = argb & 0xff;
					int a = (argb >>> 24);
					// 透明处按白底看待
					r = (r * a + 255 * (255 - a)) / 255;
					g = (g * a + 255 * (255 - a)) / 255;
					b = (b * a + 255 * (255 - a)) / 255;
					data[y * width + x] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
				}
			}
			for (int i = width * height; i < data.length; i++) {
				data[i] = (byte) 128;
			}
			handler.obtainMessage(what, width, height, data).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		mPreviewing = false;
	}
}
