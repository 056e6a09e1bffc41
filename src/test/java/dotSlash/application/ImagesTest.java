package dotSlash.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.awt.Color;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

public class ImagesTest extends AppTest
{
	static Images openPhotos(int row) throws Exception
	{
		Showroom showroom = login(DEALER);
		row(showroom, row).findViewById(R.id.btnEdit).performClick();
		Edit edit = next(showroom, Edit.class);
		edit.findViewById(R.id.btnPhotos).performClick();
		return next(edit, Images.class);
	}

	@Test
	public void addsAPhotoFromTheCameraAndOneFromTheGallery() throws Exception
	{
		Images images = openPhotos(0);
		assertEquals(2, list(images).getCount());

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		images.findViewById(R.id.btnAdd).performClick();
		CameraView camera = next(images, CameraView.class);
		SurfaceView surface = (SurfaceView)camera.findViewById(R.id.svCameraSurface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
		}
		assertTrue(shadowOf(camera.m_Camera).isPreviewing());
		// The device's camera delivers the JPEG it took.
		camera.mPictureCallback.onPictureTaken(image("jpg", Color.YELLOW), camera.m_Camera);
		returnResult(images, camera);
		assertEquals(3, list(images).getCount());

		addGalleryPhoto(images);
		assertEquals(4, list(images).getCount());
	}

	@Test
	public void keepsTheLastPhotoAndMovesTheDefaultMark() throws Exception
	{
		Images images = openPhotos(1);
		row(images, 0).findViewById(R.id.btnDelete).performClick();
		assertEquals("Advert needs at least 1 photo", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(images).getCount());

		// The new photo, listed first, is not the default until it is made one.
		addGalleryPhoto(images);
		assertEquals(View.INVISIBLE, row(images, 0).findViewById(R.id.tvDefault).getVisibility());
		assertEquals(View.VISIBLE, row(images, 1).findViewById(R.id.tvDefault).getVisibility());
		row(images, 0).findViewById(R.id.btnDefault).performClick();
		assertEquals(View.VISIBLE, row(images, 0).findViewById(R.id.tvDefault).getVisibility());
		assertEquals(View.INVISIBLE, row(images, 1).findViewById(R.id.tvDefault).getVisibility());

		// Deleting the default hands the mark to the photo that stays.
		row(images, 0).findViewById(R.id.btnDelete).performClick();
		assertEquals(1, list(images).getCount());
		assertEquals(View.VISIBLE, row(images, 0).findViewById(R.id.tvDefault).getVisibility());
	}
}
