/*
 * Checks the sync against the running stub service. change() makes an add with a photo, an edit
 * and a delete locally, and each test syncs them from the menu or from Back. It then compares the
 * service's adverts database, read through serviceAdverts, with the local upload database and the
 * list. The refresh test shows that a classification download makes a new make appear in Edit.
 */
package dotSlash.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import dotSlash.components.business.Advert;
import dotSlash.components.business.AdvertController;
import dotSlash.components.business.AdvertImageController;
import dotSlash.components.connection.IProgressCallback;
import dotSlash.components.sql.DatabaseManager;

import java.awt.Color;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SyncTest extends AppTest
{
	/** An add with a photo, an edit and a delete, stored as Edit, Images and the list store them. */
	static void change(Showroom showroom) throws Exception
	{
		Advert added = new Advert();
		added.MakeID = 2;
		added.ModelID = 2;
		added.ModelDetails = "Hybrid";
		added.OnlineDescription = "New";
		added.Year = "2023";
		added.IsActive = true;
		// The photo goes in first, under the id the new Advert already carries; true marks it as
		// the default, checked later as IsDefault = 1.
		new AdvertImageController().InsertImage(added.AdvertID, image("jpg", Color.GREEN), true);
		new AdvertController().SaveAdvert(added);
		Advert edited = new AdvertController().GetAdvert(1);
		edited.Price = 79900;
		new AdvertController().SaveAdvert(edited);
		// Advert 2 is the Toyota Corolla 1.8 GLS, so after a sync the service should hold no
		// advert with those details.
		showroom.DeleteAdvert(2);
	}

	@Test
	public void syncUploadsTheChangesThenListsWhatTheServiceHolds() throws Exception
	{
		Showroom showroom = login(DEALER);
		change(showroom);

		menu(showroom, R.id.sync);
		// The progress bar going GONE marks the end of the sync, both the upload and the advert
		// download after it.
		waitFor(() -> showroom.findViewById(R.id.pbUpload).getVisibility() == View.GONE);

		String held = serviceAdverts();
		// Two seeded adverts, minus the deleted one, plus the added one, gives 2.
		assertEquals(2, count(held, "select count(*) from dsadvert"));
		assertEquals(1, count(held, "select count(*) from dsadvert where AdvertID = 1 and Price = 79900"));
		assertEquals(0, count(held, "select count(*) from dsadvert where ModelDetails = '1.8 GLS'"));
		assertEquals(3, count(held, "select count(*) from dsadvertimage"));
		// The join checks that the new advert and its photo reached the service with positive ids
		// and kept the default flag.
		assertEquals(1, count(held, "select count(*) from dsadvert a join dsadvertimage i on i.AdvertID = a.AdvertID"
				+ " where a.ModelDetails = 'Hybrid' and a.AdvertID > 0 and i.AdvertImageID > 0 and i.IsDefault = 1"));
		// A successful upload empties the local DSAdvert table.
		assertEquals(0, count(DatabaseManager.uploadLocation, "select count(*) from DSAdvert"));
		assertEquals(2, list(showroom).getCount());
		// After the download the new advert sits in row 1, named from make 2, model 2 and its
		// details.
		assertEquals("Toyota Corolla Hybrid", text(row(showroom, 1), R.id.result_name));
	}

	@Test
	public void aSyncThatCannotReachTheServiceKeepsTheChangesAndSaysSo() throws Exception
	{
		Showroom showroom = login(DEALER);
		change(showroom);
		stopService();
		try
		{
			menu(showroom, R.id.sync);
			waitFor(() -> showroom.findViewById(R.id.pbUpload).getVisibility() == View.GONE);
			assertEquals("Please ensure you have internet connection and try again.", ShadowToast.getTextOfLatestToast());
			// With the service down the changes stay in the upload database for a later try, and
			// the list still shows two adverts.
			assertEquals(1, count(DatabaseManager.uploadLocation, "select count(*) from DSAdvert where ModelDetails = 'Hybrid'"));
			assertEquals(1, count(DatabaseManager.uploadLocation, "select count(*) from DSAdvert where AdvertID = 1 and Price = 79900"));
			assertEquals(2, list(showroom).getCount());

			// The advert download, which a sync starts after the upload, reports its failure too.
			Boolean[] finished = new Boolean[1];
			new DatabaseManager().DownloadAdverts(new IProgressCallback()
			{
				public void Update(int progress)
				{
				}

				public void Finish(boolean isSuccess)
				{
					finished[0] = isSuccess;
				}
			});
			waitFor(() -> finished[0] != null);
			assertFalse(finished[0]);
		}
		finally
		{
			startService();
		}
	}

	@Test
	public void backAsksToSyncAndClosesEitherWay() throws Exception
	{
		Showroom showroom = login(DEALER);
		showroom.onBackPressed();
		// The negative answer closes the showroom without syncing.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(showroom.isFinishing());

		// Databases and push are already in place, so this launch goes straight on to the
		// showroom.
		Showroom again = next(launch(), Showroom.class);
		change(again);
		again.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> again.isFinishing());
		waitFor(() -> again.findViewById(R.id.pbUpload).getVisibility() == View.GONE);
		// The positive answer syncs before closing, so the deleted 1.8 GLS advert must be gone
		// from the service.
		assertEquals(0, count(serviceAdverts(), "select count(*) from dsadvert where ModelDetails = '1.8 GLS'"));
	}

	@Test
	public void refreshingTheClassificationOffersANewMakeInEdit() throws Exception
	{
		Showroom showroom = login(DEALER);
		// The service now offers a third make; the finally block calls this again so the change
		// does not outlive the test.
		writeClassification("Mazda");
		try
		{
			menu(showroom, R.id.classification);
			// The refresh's toast being cancelled marks the end of the classification download.
			waitFor(() -> shadowOf(ShadowToast.getLatestToast()).isCancelled());
		}
		finally
		{
			writeClassification("");
		}
		showroom.findViewById(R.id.btnAdd).performClick();
		Spinner make = (Spinner)next(showroom, Edit.class).findViewById(R.id.ddlMake);

		assertEquals(3, make.getCount());
		// Mazda comes third, after the two makes Edit offered before.
		assertEquals("Mazda", make.getItemAtPosition(2));
	}
}
