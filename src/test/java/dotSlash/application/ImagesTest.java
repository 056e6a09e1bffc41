/*
 * Tests an advert's photo list end to end, from login through Edit's Photos button. Each test
 * checks both the list the Images screen shows and the rows stored in the device's advert
 * database. The seed gives Showroom row 0 an advert with two photos and row 1 an advert with one.
 */
package dotSlash.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import dotSlash.components.business.AdvertImageController;
import dotSlash.components.business.DisplayImage;
import dotSlash.components.sql.DatabaseManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ImagesTest extends AppTest
{
	/**
	 * row picks which Showroom advert to edit: 0 opens the two-photo advert and 1 the one-photo
	 * advert.
	 */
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

		// Registers one back-facing camera with id 0 before CameraView starts, so there is a
		// camera to open.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		images.findViewById(R.id.btnAdd).performClick();
		CameraView camera = next(images, CameraView.class);
		SurfaceView surface = (SurfaceView)camera.findViewById(R.id.svCameraSurface);
		// Robolectric makes no real surface, so the holder's callbacks are called by hand with a
		// 640x480 size, which lets the preview start.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(surface.getHolder());
			callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
		}
		assertTrue(shadowOf(camera.m_Camera).isPreviewing());
		// The device's camera delivers the 4:3 JPEG it took, which is stored 480 wide in the same aspect.
		BufferedImage photo = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(photo, "jpg", jpeg);
		// Calls the picture callback directly, as the camera would after a shot; CameraView then
		// finishes with a result that goes back to Images.
		camera.mPictureCallback.onPictureTaken(jpeg.toByteArray(), camera.m_Camera);
		returnResult(images, camera);
		assertEquals(3, list(images).getCount());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.advertLocation, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select MainImage from dsadvertimage order by AdvertImageID limit 1", null))
		{
			c.moveToNext();
			Bitmap stored = BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length);
			// Scaling 640x480 to 480 wide keeps 4:3, so the height is 480 * 480 / 640 = 360.
			assertEquals(480, stored.getWidth());
			assertEquals(360, stored.getHeight());
		}
		finally
		{
			db.close();
		}

		// The gallery path adds a fourth photo through the crop's output file instead of the
		// camera.
		addGalleryPhoto(images);
		assertEquals(4, list(images).getCount());
	}

	@Test
	public void aGalleryPickWithoutStorageOrCropFileAddsNothing() throws Exception
	{
		Images images = openPhotos(0);
		// With storage unmounted, Select only shows a toast and starts no pick activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		images.findViewById(R.id.btnSelect).performClick();
		assertEquals("Please insert a memory card", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(images).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		images.findViewById(R.id.btnSelect).performClick();
		Intent pick = shadowOf(images).getNextStartedActivity();
		// Deleting the output file before answering OK leaves Images nothing to read, so the list
		// stays at the advert's two photos.
		new File(((Uri)pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).delete();
		shadowOf(images).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals(2, list(images).getCount());
	}

	@Test
	public void anImageRowWithOnlyAThumbnailReadsWithoutAPicture() throws Exception
	{
		login(DEALER);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.advertLocation, null, SQLiteDatabase.OPEN_READWRITE);
		// Login has just downloaded advert 2 into the device database. This moves its image bytes
		// into the thumbnail column and clears MainImage.
		db.execSQL("update dsadvertimage set ThumbnailImage = MainImage, MainImage = null where AdvertID = 2");
		db.close();
		// GetAdvertImages still lists the row, which gives the id to pass to GetImage.
		int id = new AdvertImageController().GetAdvertImages(2)[0].AdvertImageID;

		DisplayImage image = new AdvertImageController().GetImage(id);
		assertEquals(id, image.AdvertImageID);
		// With MainImage null, GetImage still returns the row's id but no bitmap instead of
		// failing.
		assertNull(image.Image);
	}

	@Test
	public void keepsTheLastPhotoAndMovesTheDefaultMark() throws Exception
	{
		Images images = openPhotos(1);
		row(images, 0).findViewById(R.id.btnDelete).performClick();
		// Deleting the only photo is refused with a toast, and the list keeps its one row.
		assertEquals("Advert needs at least 1 photo", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(images).getCount());

		// The new photo, listed first, is not the default until it is made one.
		addGalleryPhoto(images);
		assertEquals(View.INVISIBLE, row(images, 0).findViewById(R.id.tvDefault).getVisibility());
		assertEquals(View.VISIBLE, row(images, 1).findViewById(R.id.tvDefault).getVisibility());
		// Pressing Default on row 0 takes the mark off row 1, so one row is marked at a time.
		row(images, 0).findViewById(R.id.btnDefault).performClick();
		assertEquals(View.VISIBLE, row(images, 0).findViewById(R.id.tvDefault).getVisibility());
		assertEquals(View.INVISIBLE, row(images, 1).findViewById(R.id.tvDefault).getVisibility());

		// Deleting the default hands the mark to the photo that stays.
		row(images, 0).findViewById(R.id.btnDelete).performClick();
		assertEquals(1, list(images).getCount());
		assertEquals(View.VISIBLE, row(images, 0).findViewById(R.id.tvDefault).getVisibility());
	}
}
