/*
 * Drives the login screen under Robolectric through the shared AppTest helpers. A right password
 * reaches the showroom and leaves the dealer's push key with the service and both database files
 * on disk. A wrong one keeps the form and shows the service's message, and the support link opens
 * the support screen. The second launch in the first test depends on the state the first login
 * left behind, so the order of its steps matters.
 */
package dotSlash.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import dotSlash.components.sql.DatabaseManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest
{
	@Test
	public void rightPasswordRegistersPushDownloadsBothDatabasesAndOpensShowroom() throws Exception
	{
		LoginActivity login = launch();
		assertNotNull(((ImageView)login.findViewById(R.id.ivLogo)).getDrawable());
		assertEquals("Support", ((TextView)login.findViewById(R.id.tvSupport)).getText().toString());

		Showroom showroom = login(DEALER);

		assertEquals(2, list(showroom).getCount());
		// devices.json in the data folder maps each dealer to an array of keys (see
		// PushTest.keys), so finding the dealer there shows that push registration reached the
		// service.
		assertTrue(new String(Files.readAllBytes(new File(data, "devices.json").toPath())).contains(DEALER));
		assertTrue(new File(DatabaseManager.classificationLocation).exists());
		assertTrue(new File(DatabaseManager.advertLocation).exists());

		// A second start with the databases present and push registered skips the form.
		LoginActivity again = launch();
		assertTrue(again.isFinishing());
		assertEquals(Showroom.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedClassificationDownloadStillMovesOnToTheShowroom() throws Exception
	{
		login(DEALER);
		// Removing the classification file makes the Transition screen download it again, and
		// stopping the service makes that download fail.
		new File(DatabaseManager.classificationLocation).delete();
		stopService();
		try
		{
			// Transition must still start the Showroom after the failure; the finally block
			// restarts the service so that later tests find it running.
			next(Robolectric.buildActivity(Transition.class).setup().get(), Showroom.class);
		}
		finally
		{
			startService();
		}
	}

	@Test
	public void wrongPasswordShowsTheServiceAnswerAndStaysOnTheForm() throws Exception
	{
		LoginActivity login = launch();
		type(login, R.id.txtUsername, DEALER);
		type(login, R.id.txtPassword, "wrong");
		login.findViewById(R.id.btnLogin).performClick();

		// The dialog shows the service's own answer, not a message from the app.
		assertEquals("Incorrect username/password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void supportLinkOpensTheSupportAddress() throws Exception
	{
		LoginActivity login = launch();
		login.findViewById(R.id.tvSupport).performClick();

		Support support = next(login, Support.class);
		TextView email = (TextView)support.findViewById(R.id.tvSupportEmail);
		// The view must both show the address and carry it as a mailto link.
		assertEquals("support@sample-motors.example", email.getText().toString());
		assertEquals("mailto:support@sample-motors.example", email.getUrls()[0].getURL());
	}
}
