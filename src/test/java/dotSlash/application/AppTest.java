/*
 * Base class for the app's Robolectric tests. For each test class, a stub service runs as a child
 * process and reads the JSON and image seed files written here; each test gets database paths that
 * are still empty. The helpers drive screens as a user would, by typing, pressing buttons and menu
 * items, and answering dialogs. next and returnResult turn the intents Robolectric records into
 * real activities and results. waitFor and idleFor advance the main looper, which is how the
 * results of background work become visible. count and serviceAdverts let tests inspect the
 * device's and the service's databases directly.
 */
package dotSlash.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dotSlash.components.sql.DatabaseManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts stubs/server.py on port 443 with a data folder of its own for each test class, points the
 * app's three databases into a fresh folder for each test, and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	static final String DEALER = "dealer@motors.test";
	static final String LIMITED = "limited@motors.test";

	/**
	 * The service reads its seed files from this per-class folder; tests may rewrite files here,
	 * and pointApp clears the service's adverts and devices.json before each test.
	 */
	static File data;
	static Process service;

	@BeforeClass
	public static void startService() throws Exception
	{
		data = Files.createTempDirectory("service").toFile();
		// Both accounts share the password that login(email) types.
		write("users.json", "[{'email': '" + DEALER + "', 'password': 'pw', 'limit': -1},"
				+ " {'email': '" + LIMITED + "', 'password': 'pw', 'limit': 1}]");
		writeClassification("");
		// The seed adverts name a.png and b.png, so both files are written below before the
		// service starts. Advert 2 is inactive and has a single image.
		write("seed.json", "{'" + DEALER + "': ["
				+ "{'AdvertID': 1, 'PortalID': 0, 'CategoryID': 1, 'MakeID': 1, 'ModelID': 1, 'ModelDetails': '1.6 Trend',"
				+ " 'OnlineDescription': 'One owner', 'Year': '2012', 'Mileage': 98000, 'Price': 89900, 'images': ['a.png', 'b.png']},"
				+ "{'AdvertID': 2, 'PortalID': 0, 'CategoryID': 2, 'MakeID': 2, 'ModelID': 2, 'ModelDetails': '1.8 GLS',"
				+ " 'OnlineDescription': 'New tyres', 'Year': '2015', 'Mileage': 61000, 'Price': 154500, 'IsActive': 0, 'images': ['a.png']}],"
				+ " '" + LIMITED + "': [{'AdvertID': 5, 'PortalID': 0, 'CategoryID': 1, 'MakeID': 1, 'ModelID': 1, 'ModelDetails': '',"
				+ " 'OnlineDescription': 'Demo', 'Year': '2020', 'Mileage': 100, 'Price': 250000, 'images': ['a.png']}]}");
		// Leads are grouped per dealer under sr, wc and ti, and LIMITED has none, which gives the
		// empty lead screens. The second wc lead has no trade fields, and the second ti lead has
		// no wanted-vehicle fields.
		write("leads.json", "{'" + DEALER + "': {"
				+ "'sr': [{'name': 'Thandi', 'number': '0821234567', 'email': 'thandi@mail.test', 'classification': 'Ford Focus',"
				+ " 'url': 'http://motors.test/1', 'time': '09:12'}, {'name': 'Pieter', 'number': '0839876543',"
				+ " 'email': 'pieter@mail.test', 'classification': 'Toyota Corolla', 'url': 'http://motors.test/2', 'time': '16:40'}],"
				+ "'wc': [{'name': 'Sipho', 'email': 'sipho@mail.test', 'number': '0724561234', 'category': 'Hatch', 'make': 'Ford',"
				+ " 'model': 'Focus', 'posted': '10 Dec', 'year': '2014', 'region': 'Gauteng', 'price_range': 'R80000', 'more_details': 'Manual',"
				+ " 'request_id': 501, 'trade_category': '', 'trade_make': 'Toyota', 'trade_model': 'Corolla', 'trade_year': '2009',"
				+ " 'trade_mileage': '160000', 'financed': 'No', 'accidents': 'No', 'service_history': 'Yes', 'viewing': 'Weekends'},"
				+ " {'name': 'Anna', 'email': 'anna@mail.test', 'number': '0615550001', 'category': 'Sedan', 'make': 'Toyota',"
				+ " 'model': 'Corolla', 'posted': '12 Dec', 'year': '2016', 'region': 'Cape', 'price_range': 'R150000',"
				+ " 'more_details': 'Automatic', 'request_id': 502}],"
				+ "'ti': [{'name': 'Lerato', 'email': 'lerato@mail.test', 'number': '0787771234', 'trade_category': 'Bakkie',"
				+ " 'trade_make': 'Toyota', 'trade_model': 'Hilux', 'trade_year': '2011', 'region': 'Natal', 'trade_mileage': '210000',"
				+ " 'financed': 'Yes', 'accidents': 'No', 'service_history': 'Partial', 'viewing': 'Weekdays', 'request_id': 701,"
				+ " 'posted': '11 Dec', 'category': 'Sedan', 'make': 'Ford', 'model': 'Focus', 'year': '2018',"
				+ " 'price_range': 'R300000', 'more_details': 'Diesel'},"
				+ " {'name': 'Johan', 'email': 'johan@mail.test', 'number': '0823334444', 'trade_category': 'Sedan', 'trade_make': 'Ford',"
				+ " 'trade_model': 'Focus', 'trade_year': '2008', 'region': 'Free State', 'trade_mileage': '240000', 'financed': 'No',"
				+ " 'accidents': 'Yes', 'service_history': 'No', 'viewing': 'Any time', 'request_id': 702, 'posted': '13 Dec'}]}}");
		Files.write(new File(data, "a.png").toPath(), image("png", Color.BLUE));
		Files.write(new File(data, "b.png").toPath(), image("png", Color.RED));

		// Needs python3 on the path and the certificate at target/tls/localhost.pem. Output and
		// errors both go to service.log in the data folder.
		service = new ProcessBuilder("python3", "stubs/server.py", "--cert", "target/tls/localhost.pem", "--data", data.getPath())
				.redirectErrorStream(true).redirectOutput(new File(data, "service.log")).start();
		File log = new File(data, "service.log");
		// Checks the log every 100 ms for about 10 s, stopping early if the process exits. The
		// service counts as ready once the log mentions "on port 443".
		for (int i = 0; i < 100 && service.isAlive(); i++)
		{
			if (new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("on port 443"))
				return;
			Thread.sleep(100);
		}
		// Reached on a timeout or an early exit; the log goes into the message so a failed start
		// shows its cause.
		throw new IOException("the service did not start: " + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
	}

	@AfterClass
	public static void stopService() throws Exception
	{
		// waitFor makes sure the process has exited before the next class starts its own service
		// on the same port.
		service.destroy();
		service.waitFor();
	}

	/** A fresh device: no databases yet, and the service back at its seed adverts and no devices. */
	@Before
	public void pointApp() throws Exception
	{
		pointDatabases();
		// listFiles returns null when the folder doesn't exist yet, which is why the loop checks
		// kept for null.
		File[] kept = new File(data, "adverts").listFiles();
		for (int i = 0; kept != null && i < kept.length; i++)
			kept[i].delete();
		// delete on a missing file just returns false, so the first test needs no special case.
		new File(data, "devices.json").delete();
	}

	/** Points the app's three databases into a folder that doesn't exist yet. */
	static void pointDatabases() throws IOException
	{
		String folder = Files.createTempDirectory("device").toFile() + "/sdcard/Android/data/dotSlash.application/";
		// These are static fields of DatabaseManager and are set before launch, so every database
		// the app and the tests open uses the new folder.
		DatabaseManager.classificationLocation = folder + "Classification.s3db";
		DatabaseManager.advertLocation = folder + "Automart.s3db";
		DatabaseManager.uploadLocation = folder + "Upload.s3db";
	}

	static void write(String name, String json) throws IOException
	{
		// Every single quote becomes a double quote, so no value written this way can contain an
		// apostrophe.
		Files.write(new File(data, name).toPath(), json.replace('\'', '"').getBytes("UTF-8"));
	}

	/** Portal 0 has Ford in Hatch and Toyota in Sedan; portal 2 has Toyota in Bakkie. */
	static void writeClassification(String extraMake) throws IOException
	{
		// A non-empty extraMake becomes make 3 and is linked to category 1 (Hatch). With "Opel",
		// for example, Hatch lists Ford and Opel, and the models stay the same three.
		write("classification.json", "{'categories': [[1, 'Hatch', 0], [2, 'Sedan', 0], [3, 'Bakkie', 2]],"
				+ " 'makes': [[1, 'Ford'], [2, 'Toyota']" + (extraMake.isEmpty() ? "" : ", [3, '" + extraMake + "']") + "],"
				+ " 'category_makes': [[1, 1], [2, 2], [3, 2]" + (extraMake.isEmpty() ? "" : ", [1, 3]") + "],"
				+ " 'models': [[1, 'Focus', 1, 1], [2, 'Corolla', 2, 2], [3, 'Hilux', 3, 2]]}");
	}

	static byte[] image(String format, Color color) throws IOException
	{
		// Every image is 60x40 whatever the format; the png form seeds the service and the jpg
		// form feeds addGalleryPhoto.
		BufferedImage image = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, 60, 40);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	/** Runs the main looper, which the app's background tasks post back to, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		// At most 500 rounds of 20 ms, about 10 s. Each round first runs the looper's pending
		// work, so a result posted by a background task is handled before done is checked again.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// done is checked once more so that a success in the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	/** Presses a button of the dialog on screen. */
	static void answer(int button)
	{
		// button is a DialogInterface constant such as BUTTON_POSITIVE; the idle then runs
		// whatever the click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int millis)
	{
		// Moves the looper's clock on by millis and runs the delayed posts that fall due;
		// idleFor(0) runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for from to start an activity, checks its class and brings it up with that intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException
	{
		// peekNextStartedActivity leaves the intent queued so that getNextStartedActivity can take
		// it on the next line.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so the returned screen is
		// live and holds the intent it was started with.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the finished child's result back to from, which started it for a result. */
	static void returnResult(Activity from, Activity child)
	{
		// Only a finishing child has a final result code and result intent to hand back.
		assertTrue(child.isFinishing());
		// receiveResult matches child.getIntent() to the request from started it with, so the
		// child must have been built from that same intent, as next does.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static LoginActivity launch() throws Exception
	{
		// Starts from the manifest's launcher activity rather than a named class, so the cast
		// fails if the launcher is not a LoginActivity.
		Intent start = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("dotSlash.application");
		return (LoginActivity)Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start).setup().get();
	}

	static Showroom login(String email) throws Exception
	{
		return login(email, "pw");
	}

	static Showroom login(String email, String password) throws Exception
	{
		LoginActivity login = launch();
		type(login, R.id.txtUsername, email);
		type(login, R.id.txtPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		// Login passes through Transition before Showroom, and each next waits for its screen to
		// be started.
		return next(next(login, Transition.class), Showroom.class);
	}

	static void type(Activity activity, int id, String text)
	{
		((EditText)activity.findViewById(id)).setText(text);
	}

	static void menu(Activity activity, int id)
	{
		activity.openOptionsMenu();
		// clickMenuItem calls the activity's menu item handler; the idle then runs what it posted.
		shadowOf(activity).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id)
	{
		return ((TextView)parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id)
	{
		// Searches the whole window, so any view id in the activity can be read.
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Plays the gallery's crop: it writes the picked photo where Images asked and answers OK. */
	static void addGalleryPhoto(Images images) throws Exception
	{
		// Storage must be mounted, or Images only shows a toast and starts no pick.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		images.findViewById(R.id.btnSelect).performClick();
		// The pick intent names in EXTRA_OUTPUT the file the crop writes to; writing a green JPEG
		// there does the gallery's part.
		Intent pick = shadowOf(images).getNextStartedActivity();
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), image("jpg", Color.GREEN));
		// The result intent is null because Images reads the photo from the output file.
		shadowOf(images).receiveResult(pick, Activity.RESULT_OK, null);
	}

	static ListView list(Activity activity)
	{
		return (ListView)activity.findViewById(android.R.id.list);
	}

	/** The row at position as the list draws it. */
	static View row(Activity activity, int position)
	{
		ListView list = list(activity);
		// Builds the row through the adapter with no recycled view, so it shows the adapter's
		// current data even if the list has not been laid out.
		return list.getAdapter().getView(position, null, list);
	}

	static int count(String database, String query) throws Exception
	{
		// Opened read-only so the check cannot change the database being tested. The query must
		// return at least one row with a number in its first column, as count(*) always does.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(database, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(query, null))
		{
			c.moveToNext();
			return c.getInt(0);
		}
		finally
		{
			db.close();
		}
	}

	static String serviceAdverts()
	{
		// The service's own copy of DEALER's adverts, one SQLite file per dealer under
		// data/adverts.
		return new File(data, "adverts/" + DEALER + ".s3db").getPath();
	}
}
