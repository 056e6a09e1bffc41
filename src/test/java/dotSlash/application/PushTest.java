/*
 * Checks push registration as the service sees it by counting the dealer's keys in the service's
 * devices.json. The checks cover unregistering and registering from the showroom menu, a fresh key
 * after an app version change, and a login refused when the stubbed Play services report an error.
 * Log-out is caught at System.exit by a temporary security manager, so the test can then check
 * that the key and all three local databases are gone.
 */
package dotSlash.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesUtil;

import dotSlash.components.sql.DatabaseManager;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends AppTest
{
	/** How many registration keys the service holds for the dealer. */
	static int keys() throws Exception
	{
		// getJSONArray throws if the dealer has no entry, so this fails rather than returning 0
		// when the dealer was never registered.
		String devices = new String(Files.readAllBytes(new File(data, "devices.json").toPath()), "UTF-8");
		return new JSONObject(devices).getJSONArray(DEALER).length();
	}

	@Test
	public void unregisterThenRegisterFromTheMenu() throws Exception
	{
		Showroom showroom = login(DEALER);
		assertEquals(1, keys());

		// The menu as the window builds it when the user first opens it.
		RoboMenu items = new RoboMenu(showroom);
		// Keeping this menu object lets the test read the visibility that the activity later sets
		// on its items after each click.
		showroom.onCreateOptionsMenu(items);
		assertFalse(items.findItem(R.id.registerPush).isVisible());

		shadowOf(showroom).clickMenuItem(R.id.unregisterPush);
		assertEquals(0, keys());
		assertTrue(items.findItem(R.id.registerPush).isVisible());
		assertFalse(items.findItem(R.id.unregisterPush).isVisible());

		shadowOf(showroom).clickMenuItem(R.id.registerPush);
		// Registering finishes later than the click, so the test waits for the unregister item to
		// appear instead of checking at once.
		waitFor(() -> items.findItem(R.id.unregisterPush).isVisible());
		assertFalse(items.findItem(R.id.registerPush).isVisible());
		assertEquals(1, keys());
	}

	@Test
	public void anUpdatedAppSendsItsNewPushIdToTheService() throws Exception
	{
		login(DEALER);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
		// Storing version 0 makes the next start see a different app version than the running one.
		prefs.edit().putInt("Papi11ion_app_version", 0).commit();

		// The version check drops the old id, so the form shows again and logging in registers anew.
		login(DEALER);
		// The old key stays on the service, so the dealer now holds two (old plus new), and the id
		// saved in the preferences must be one of them.
		assertEquals(2, keys());
		String devices = new String(Files.readAllBytes(new File(data, "devices.json").toPath()), "UTF-8");
		assertTrue(devices.contains(prefs.getString("Papi11ion_registration_id", "")));
	}

	@Test
	public void loginWithoutPlayServicesShowsTheirDialogAndStays() throws Exception
	{
		// Code 1 makes the stub report services as unavailable; the field is static, so the
		// finally block puts SUCCESS (0) back for the tests that follow.
		GooglePlayServicesUtil.Availability = 1;
		try
		{
			LoginActivity login = launch();
			// The dialog from the start's check is closed; the login shows it again.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			type(login, R.id.txtUsername, DEALER);
			type(login, R.id.txtPassword, "pw");
			login.findViewById(R.id.btnLogin).performClick();
			// Gives the login's work time to run before the latest dialog is read.
			idleFor(100);

			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("Google Play services error 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		finally
		{
			GooglePlayServicesUtil.Availability = 0;
		}
	}

	@Test
	public void logOutDeregistersDeletesTheDatabasesAndEndsTheProcess() throws Exception
	{
		Showroom showroom = login(DEALER);
		// The manager turns System.exit into a SecurityException carrying the status, so the test
		// process survives the log-out; the empty checkPermission lets everything else through.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			menu(showroom, R.id.log_out);
			// Reached only if log-out returned without calling System.exit.
			fail("the process did not end");
		}
		catch (SecurityException ended)
		{
			assertEquals("exit 0", ended.getMessage());
		}
		finally
		{
			// Removing the manager here, before any assertion, keeps a failing check from leaving
			// exits blocked for the rest of the run.
			System.setSecurityManager(null);
		}

		assertEquals(0, keys());
		assertFalse(new File(DatabaseManager.classificationLocation).exists());
		assertFalse(new File(DatabaseManager.advertLocation).exists());
		assertFalse(new File(DatabaseManager.uploadLocation).exists());
	}
}
