/*
 * Runs a full-screen camera screen that captures one photo for an advert and returns the stored
 * image's id. The surface callbacks drive the camera: surfaceCreated opens a back-facing camera
 * and picks a picture size, surfaceChanged picks a matching preview size and starts the preview,
 * and surfaceDestroyed releases it. Tapping the preview takes a picture, and the callback stores
 * it through AdvertImageController using the advert id and direct flag from the launching intent.
 * It then returns the new id as the ImageID extra and finishes.
 */
package dotSlash.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import dotSlash.components.business.AdvertImageController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraView extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener {
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private int m_cameraId;
	private Size m_pictureSize;
	private int advertID;

	Camera m_Camera = null;
	/**
	 * True only from a successful startPreview until the camera is released; surfaceChanged uses
	 * it to stop the preview before resizing.
	 */
	boolean m_PreviewRunning = false;
	private boolean m_direct = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// Both extras come from the launching intent; any setup failure, such as missing
			// extras, is shown as a toast rather than closing the activity.
			advertID = getIntent().getExtras().getInt("AdvertID");

			Bundle extras = getIntent().getExtras();

			// Set up the window layout
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			// The window feature must be requested before setContentView, so this order matters.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.camera);

			// Setup the surface we display the preview image on
			mSurfaceView = (SurfaceView) findViewById(R.id.svCameraSurface);
			mSurfaceView.setOnClickListener(this);
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(this);
			// Push buffers are needed for camera previews on older Android releases and are
			// ignored on newer ones.
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			m_direct = extras.getBoolean("Direct");
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	static final int FOTO_MODE = 0;

	/**
	 * Callback interface used to supply the image data when a photo is taken.
	 */
	Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
		// onClick passes this same object for both raw and JPEG data, so only a call that carries
		// data is acted on.
		public void onPictureTaken(byte[] imageData, Camera c) {
			Bitmap bitmap;
			if (imageData != null) {
				bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
				// Scales to 480 wide, keeping the aspect, so a 4:3 capture such as 640x480 gives
				// 480x360.
				bitmap = Bitmap.createScaledBitmap(bitmap, 480, 480 * bitmap.getHeight() / bitmap.getWidth(), true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 79, baos);
				byte[] bytearray = baos.toByteArray();
				AdvertImageController controller = new AdvertImageController();

				int imageID = controller.InsertImage(advertID, bytearray, m_direct);
				Intent result = new Intent();
				result.putExtra("ImageID", imageID);
				// When this activity runs inside a parent activity, the result is set on the
				// parent so that it reaches the caller.
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, result);
				} else {
					getParent().setResult(Activity.RESULT_OK, result);
				}
				finish();
			}
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Called by the SurfaceView when it is ready to draw on our display
	 * 
	 * @param holder
	 *            The holder for our SurfaceView
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (m_Camera == null) {
				openBackCamera();
				if(m_Camera == null){
					finish();
				}
				Camera.Parameters p = m_Camera.getParameters();
				List<Size> lst = p.getSupportedPictureSizes();
				// The chosen size is applied together with JPEG format and quality 79 before any
				// preview starts.
				m_pictureSize = GetPictureSize(lst);

				p.set("jpeg-quality", 79);
				p.setPictureFormat(ImageFormat.JPEG);
				p.setPictureSize(m_pictureSize.width,m_pictureSize.height);
				m_Camera.setParameters(p);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens each back-facing camera in index order, and each open releases the camera opened
	 * before it. The camera left open is therefore the one at the last back-facing index, and
	 * m_Camera is null if that open fails.
	 */
	private void openBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		int numCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				try {
					m_cameraId = i;
					safeCameraOpen(i);
				} catch (RuntimeException e) {
				}
			}
		}
	}

	/**
	 * Releases any camera already held before opening, so this activity holds at most one camera.
	 */
	private boolean safeCameraOpen(int id) {
		boolean qOpened = false;
		try {
			releaseCameraAndPreview();
			m_Camera = Camera.open(id);
			qOpened = (m_Camera != null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qOpened;
	}

	private void releaseCameraAndPreview() {
		if (m_Camera != null) {
			m_Camera.stopPreview();
			m_Camera.setPreviewCallback(null);
			m_Camera.release();
			m_PreviewRunning = false;
			m_Camera = null;
		}
	}

	/**
	 * Bubble-sorts the list in place by ascending height, writing copies of swapped sizes, then
	 * returns the first size at least 640 wide and 480 high. For 320x240, 1280x720, 640x480 the
	 * sort gives 320x240, 640x480, 1280x720, and 640x480 is chosen. If no size is large enough,
	 * the loop ends on the tallest size.
	 */
	private Size GetPictureSize(List<Size> lst) {
		int iMax = lst.size();
		int i, j;
		Size a, b;
		Size res = null;

		for (i = 0; i < iMax; i++) {
			for (j = 1; j < iMax; j++) {
				a = lst.get(j - 1);
				b = lst.get(j);
				if (a.height > b.height) {
					lst.set((j - 1), m_Camera.new Size(b.width, b.height));
					lst.set(j, m_Camera.new Size(a.width, a.height));
				}
			}
		}
		for (i = 0; i < iMax; i++) {
			res = lst.get(i);
			if (res.height >= 480 && res.width >= 640)
				break;
		}
		if(res == null)
			res = m_Camera.new Size(lst.get(0).width,lst.get(0).height);
		return res;
	}

	/**
	 * Applies the same in-place height sort, then takes the first size of at least 640x480 whose
	 * width-to-height ratio equals the picture size's. With a 640x480 picture, 1280x720 (1.777...)
	 * is skipped, while 640x480 and 960x720 (1.333...) match. If no size matches, the tallest size
	 * is kept.
	 */
	private Size GetPreviewSize(List<Size> lst) {
		int iMax = lst.size();
		int i, j;
		Size a, b;
		Size res = null;

		for (i = 0; i < iMax; i++) {
			for (j = 1; j < iMax; j++) {
				a = lst.get(j - 1);
				b = lst.get(j);
				if (a.height > b.height) {
					lst.set((j - 1), m_Camera.new Size(b.width, b.height));
					lst.set(j, m_Camera.new Size(a.width, a.height));
				}
			}
		}

		for (i = 0; i < iMax; i++) {
			res = lst.get(i);
			if (res.height >= 480 && res.width >= 640) {
				// The ratios are compared with exact double equality, so only sizes that reduce to
				// the same fraction match.
				if ((res.width / (res.height * 1.0)) == (m_pictureSize.width / (m_pictureSize.height * 1.0)))
					break;
			}
		}

		if (res == null) {
			for (i = 0; i < iMax; i++) {
				res = lst.get(i);
				if ((res.width / (res.height * 1.0)) == (m_pictureSize.width / (m_pictureSize.height * 1.0)))
					break;
			}
		}
		return res;
	}

	/**
	 * Called by the SurfaceView whenever the size of the SurfaceView has
	 * changed such as changing between landscape and portrait
	 * 
	 * @param holder
	 *            The holder for our SurfaceView
	 * @param format
	 *            The new picture format of the surface
	 * @param w
	 *            The new picture width of the surface
	 * @param h
	 *            The new picture height of the surface
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w,
			int h) {
		try {
			// The preview is stopped first because its size should not change while it runs.
			if (m_PreviewRunning) {
				m_Camera.stopPreview();
			}
			if (m_Camera == null) {
				// Reopens and configures the camera when an earlier release left none.
				surfaceCreated(holder);
			}
			Camera.Parameters p = m_Camera.getParameters();
			List<Size> lst = p.getSupportedPreviewSizes();
			Size res = GetPreviewSize(lst);

			p.setPreviewSize(res.width, res.height);
			m_Camera.setParameters(p);
			try {
				m_Camera.setPreviewDisplay(holder);
			} catch (IOException ex) {
				releaseCameraAndPreview();
				ex.printStackTrace();
			}
			m_Camera.startPreview();
			m_PreviewRunning = true;
		} catch (Exception e) {
			// Any failure releases the camera; the holder is not used there, so null is passed.
			surfaceDestroyed(null);
			e.printStackTrace();
		}
	}

	/**
	 * Called when the SurfaceView is about to be destroyed; releases the
	 * camera.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (m_Camera != null) {
			m_Camera.stopPreview();
			m_Camera.setPreviewCallback(null);
			m_Camera.release();

			m_PreviewRunning = false;
			m_Camera = null;
		}
	}

	/**
	 * Triggered when the preview surface is clicked
	 * 
	 * @param v
	 *            The View that triggered this method
	 */
	public void onClick(View v) {
		try {
			// No shutter callback is given. The OK result set here carries no data; the picture
			// callback later replaces it with one carrying ImageID.
			m_Camera.takePicture(null, mPictureCallback, mPictureCallback);
			setResult(RESULT_OK);
		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}
}
