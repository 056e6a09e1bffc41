/*
 * Logs in through the AppTest helpers after pointing the databases at their files, then walks
 * every row of the showroom list. Each row prints its name and second line, with a photo marker
 * added when the row's icon holds a drawable. The dealer and password come from system properties
 * so the same run works for any account.
 */
package dotSlash.application;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the stub service already running on port 443 (README):
 * logs in from the launcher activity as -Ddealer with -Dpassword, the sample user by default, and
 * prints the showroom it reaches. The suite leaves it out; run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		AppTest.pointDatabases();
		Showroom showroom = AppTest.login(System.getProperty("dealer", "dealer@sample-motors.example"), System.getProperty("password", "secret"));
		System.out.println("Showroom:");
		for (int i = 0; i < AppTest.list(showroom).getCount(); i++)
		{
			View row = AppTest.row(showroom, i);
			boolean photo = ((ImageView)row.findViewById(R.id.result_icon)).getDrawable() != null;
			System.out.println("  " + AppTest.text(row, R.id.result_name) + " | " + AppTest.text(row, R.id.result_second_line) + (photo ? " | photo" : ""));
		}
	}
}
