/*
 * Exercises the showroom list from a logged-in dealer with two seeded adverts: how rows are named
 * and coloured, search, adding through Edit and Images, and editing, discarding and deleting. Each
 * flow goes through the helpers to the next activity and hands its result back with returnResult.
 * It then checks the list together with the local upload database, where changes wait for the next
 * sync.
 */
package dotSlash.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import dotSlash.components.business.AdvertImageController;
import dotSlash.components.sql.DatabaseManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShowroomTest extends AppTest
{
	@Test
	public void listsTheAdvertsWithTheirNamesAndSearchesAcrossFields() throws Exception
	{
		Showroom showroom = login(DEALER);

		assertEquals(2, list(showroom).getCount());
		assertEquals("Ford Focus 1.6 Trend", text(row(showroom, 0), R.id.result_name));
		// The second line is the year, then the price printed as a double, so 89900 shows as
		// 89900.0.
		assertEquals("2012, R 89900.0", text(row(showroom, 0), R.id.result_second_line));
		TextView inactive = (TextView)row(showroom, 1).findViewById(R.id.result_name);
		assertEquals("Toyota Corolla 1.8 GLS", inactive.getText().toString());
		// Inactive adverts are drawn light grey.
		assertEquals(Color.LTGRAY, inactive.getCurrentTextColor());
		// A row that showed the inactive advert, reused for the active one while scrolling.
		View recycled = list(showroom).getAdapter().getView(0, row(showroom, 1), list(showroom));
		// When the adapter reuses a grey row for an active advert it must set the colour back to
		// white, or the reused row would stay grey.
		assertEquals(Color.WHITE, ((TextView)recycled.findViewById(R.id.result_name)).getCurrentTextColor());

		// Search ignores case and looks beyond the name: "sedan" appears nowhere in either name
		// yet still finds the Toyota.
		type(showroom, R.id.txtSearch, "FOCUS 1.6");
		assertEquals(1, list(showroom).getCount());
		type(showroom, R.id.txtSearch, "sedan");
		assertEquals("Toyota Corolla 1.8 GLS", text(row(showroom, 0), R.id.result_name));
		assertEquals(1, list(showroom).getCount());
		type(showroom, R.id.txtSearch, "");
		assertEquals(2, list(showroom).getCount());
	}

	@Test
	public void addOpensEditThenImagesAndSavesTheNewAdvertIntoTheList() throws Exception
	{
		Showroom showroom = login(DEALER);
		showroom.findViewById(R.id.btnAdd).performClick();
		Edit edit = next(showroom, Edit.class);
		// For a new advert, Edit opens Images by itself after a short idle.
		idleFor(10);
		Images images = next(edit, Images.class);
		addGalleryPhoto(images);
		returnResult(edit, images);

		Spinner make = (Spinner)edit.findViewById(R.id.ddlMake);
		// The two makes come from the classification database; choosing the second fills the model
		// spinner once the main looper has idled.
		assertEquals(2, make.getCount());
		make.setSelection(1);
		idleFor(10);
		assertEquals("Toyota", make.getSelectedItem());
		assertEquals("Corolla", ((Spinner)edit.findViewById(R.id.ddlModel)).getSelectedItem());
		type(edit, R.id.txtMileage, "1000");
		type(edit, R.id.txtYear, "2021");
		type(edit, R.id.txtDescription, "Demo car");
		menu(edit, R.id.save);
		// Price is still blank, so the save is refused and Edit stays open.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.rfvPrice).getVisibility());
		assertFalse(edit.isFinishing());

		type(edit, R.id.txtPrice, "199000");
		menu(edit, R.id.save);
		// Edit's result goes back to the showroom, which then lists the new advert first.
		returnResult(showroom, edit);

		assertEquals(3, list(showroom).getCount());
		// ModelDetails is empty, so the name ends with the space that would join it to the model.
		assertEquals("Toyota Corolla ", text(row(showroom, 0), R.id.result_name));
		assertEquals("2021, R 199000.0", text(row(showroom, 0), R.id.result_second_line));
		// The new advert is written to the upload database to wait for a sync.
		assertEquals(1, count(DatabaseManager.uploadLocation, "select count(*) from DSAdvert where Price = 199000"));
	}

	@Test
	public void addRefusesOnceTheAdvertLimitIsReached() throws Exception
	{
		Showroom showroom = login(LIMITED);
		showroom.findViewById(R.id.btnAdd).performClick();

		assertNull(shadowOf(showroom).getNextStartedActivity());
		// The message includes the advert limit, which is 1 for this dealer.
		assertEquals("Your limit of 1 adverts has been reached", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editShowsTheStoredValuesAndSavesAChangedPrice() throws Exception
	{
		Showroom showroom = login(DEALER);
		row(showroom, 0).findViewById(R.id.btnEdit).performClick();
		Edit edit = next(showroom, Edit.class);

		// The stored price comes back as a double, and the model details fill their own field
		// apart from the model spinner.
		assertEquals("89900.0", text(edit, R.id.txtPrice));
		assertEquals("1.6 Trend", text(edit, R.id.txtModelDetails));
		assertEquals("Focus", ((Spinner)edit.findViewById(R.id.ddlModel)).getSelectedItem());
		type(edit, R.id.txtPrice, "79900");
		menu(edit, R.id.save);
		returnResult(showroom, edit);

		assertEquals("2012, R 79900.0", text(row(showroom, 0), R.id.result_second_line));
	}

	@Test
	public void discardingANewAdvertDeletesItsImages() throws Exception
	{
		Showroom showroom = login(DEALER);
		menu(showroom, R.id.add_vehicle);
		Edit edit = next(showroom, Edit.class);
		idleFor(10);
		Images images = next(edit, Images.class);
		addGalleryPhoto(images);
		// Images receives the new advert's id as the AdvertID extra, and the photo is stored under
		// that id.
		int advertID = images.getIntent().getIntExtra("AdvertID", 0);
		assertEquals(1, new AdvertImageController().GetAdvertImages(advertID).length);
		returnResult(edit, images);

		edit.onBackPressed();
		// Back on an unsaved new advert asks first; the negative answer discards it, which must
		// also remove its images from the image store and from the upload database.
		answer(DialogInterface.BUTTON_NEGATIVE);

		assertTrue(edit.isFinishing());
		assertEquals(0, new AdvertImageController().GetAdvertImages(advertID).length);
		assertEquals(0, count(DatabaseManager.uploadLocation, "select count(*) from DSAdvertImage where AdvertID = " + advertID));
	}

	@Test
	public void deleteAsksThenRemovesTheAdvertAndRecordsItForUpload() throws Exception
	{
		Showroom showroom = login(DEALER);
		row(showroom, 0).findViewById(R.id.btnDelete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);

		assertEquals(1, list(showroom).getCount());
		assertEquals("Toyota Corolla 1.8 GLS", text(row(showroom, 0), R.id.result_name));
		// Advert 1, the Ford in row 0, is recorded in DSDeletedAdverts for upload, and its local
		// images are removed.
		assertEquals(1, count(DatabaseManager.uploadLocation, "select count(*) from DSDeletedAdverts where AdvertID = 1"));
		assertEquals(0, new AdvertImageController().GetAdvertImages(1).length);
	}
}
