/*
 * Checks the showroom, wildcard and trade-in lead screens opened from Showroom's menu against the
 * leads the stub service serves from leads.json. The tests follow each list into its detail
 * screens and the intents their buttons start. They also cover the empty state and a lead pushed
 * through GcmReceiver and GcmIntentService that arrives as a notification.
 */
package dotSlash.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LeadsTest extends AppTest
{
	/** Opens a leads screen from Showroom's menu and waits for its download. */
	static Activity leads(Showroom showroom, int item, Class<? extends Activity> screen) throws Exception
	{
		menu(showroom, item);
		Activity leads = next(showroom, screen);
		// Moves the main looper on by 200 ms so the downloaded list is applied before the test
		// reads it.
		idleFor(200);
		return leads;
	}

	static <T extends Activity> T open(Activity leads, int position, Class<T> view) throws Exception
	{
		// The click goes to the list's item listener, which is expected to start the detail screen
		// that next waits for.
		shadowOf(list(leads)).performItemClick(position);
		return next(leads, view);
	}

	@Test
	public void showroomLeadsListsTheLeadsAndOpensOneWithItsLinks() throws Exception
	{
		Activity leads = leads(login(DEALER), R.id.showroom_leads, ShowroomLeads.class);
		assertEquals(2, list(leads).getCount());
		// A showroom row shows the name and the time joined by a space.
		assertEquals("Thandi 09:12", text(row(leads, 0), R.id.result));

		ShowroomLeadView view = open(leads, 1, ShowroomLeadView.class);
		assertEquals("Pieter", text(view, R.id.tvName));
		assertEquals("0839876543", text(view, R.id.tvNumber));
		assertEquals("pieter@mail.test", text(view, R.id.tvEmail));
		assertEquals("16:40", text(view, R.id.tvTime));
		assertEquals("Toyota Corolla", text(view, R.id.tvClassification));

		// btnView starts an intent whose data is the lead's url.
		view.findViewById(R.id.btnView).performClick();
		assertEquals("http://motors.test/2", shadowOf(view).getNextStartedActivity().getDataString());
		// Email and Call are wired by LinkManager.AddLeadLinks: the classification becomes the
		// mail subject and the number goes to the dialler.
		view.findViewById(R.id.btnEmail).performClick();
		Intent mail = shadowOf(view).getNextStartedActivity();
		assertEquals("mailto:pieter@mail.test", mail.getDataString());
		assertEquals("Toyota Corolla", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		view.findViewById(R.id.btnCall).performClick();
		assertEquals("tel:0839876543", shadowOf(view).getNextStartedActivity().getDataString());
	}

	@Test
	public void wildcardLeadViewShowsTheTradeInOnlyWhenThereIsOne() throws Exception
	{
		Activity leads = leads(login(DEALER), R.id.wildcard_leads, WildcardLeads.class);
		assertEquals(2, list(leads).getCount());
		assertEquals("Sipho 10 Dec", text(row(leads, 0), R.id.result));

		WildcardLeadView withTrade = open(leads, 0, WildcardLeadView.class);
		// Category, make and model are joined with spaces, and the view adds labels such as
		// "Posted: " and "Price Range: " in front of the values.
		assertEquals("Hatch Ford Focus", text(withTrade, R.id.tvClassification));
		assertEquals("Posted: 10 Dec", text(withTrade, R.id.tvTime));
		assertEquals("Price Range: R80000", text(withTrade, R.id.tvPriceRange));
		assertEquals("Toyota Corolla", text(withTrade, R.id.tvTradeClassification));
		assertEquals("Mileage: 160000", text(withTrade, R.id.tvTradeMileage));
		// The trade block is shown when the lead carries trade fields. The second lead has none
		// and gets GONE, which also frees its space.
		assertEquals(View.VISIBLE, withTrade.findViewById(R.id.llTrade).getVisibility());

		WildcardLeadView withoutTrade = open(leads, 1, WildcardLeadView.class);
		assertEquals("Anna", text(withoutTrade, R.id.tvName));
		assertEquals(View.GONE, withoutTrade.findViewById(R.id.llTrade).getVisibility());
	}

	@Test
	public void tradeInLeadViewShowsTheWantedVehicleOnlyWhenThereIsOne() throws Exception
	{
		Activity leads = leads(login(DEALER), R.id.tradein_leads, TradeInLeads.class);
		assertEquals(2, list(leads).getCount());
		assertEquals("Johan 13 Dec", text(row(leads, 1), R.id.result));

		TradeInLeadView withWanted = open(leads, 0, TradeInLeadView.class);
		// In trade-in leads the trade vehicle is always shown and the wanted vehicle is optional,
		// the reverse of wildcard leads.
		assertEquals("Bakkie Toyota Hilux", text(withWanted, R.id.tvTradeClassification));
		assertEquals("Currently financed: Yes", text(withWanted, R.id.tvFinanced));
		assertEquals("Sedan Ford Focus", text(withWanted, R.id.tvClassification));
		// The wanted vehicle's year is labelled "Oldest Model".
		assertEquals("Oldest Model: 2018", text(withWanted, R.id.tvYear));
		assertEquals(View.VISIBLE, withWanted.findViewById(R.id.llTrade).getVisibility());

		TradeInLeadView withoutWanted = open(leads, 1, TradeInLeadView.class);
		assertEquals("Province: Free State", text(withoutWanted, R.id.tvRegion));
		assertEquals(View.GONE, withoutWanted.findViewById(R.id.llTrade).getVisibility());
	}

	@Test
	public void eachLeadsScreenShowsTheEmptyTextWithoutLeadsAndListsASingleLead() throws Exception
	{
		// LIMITED has no entry in leads.json, so every screen shows tvEmpty over an empty list.
		Showroom showroom = login(LIMITED);
		int[] items = { R.id.showroom_leads, R.id.wildcard_leads, R.id.tradein_leads };
		Class[] screens = { ShowroomLeads.class, WildcardLeads.class, TradeInLeads.class };
		// The same Showroom is reused for all three screens, and each menu press starts a new
		// leads activity.
		for (int i = 0; i < items.length; i++)
		{
			Activity leads = leads(showroom, items[i], screens[i]);
			assertEquals(View.VISIBLE, leads.findViewById(R.id.tvEmpty).getVisibility());
			assertEquals(0, list(leads).getCount());
		}

		// The dealer's first lead of each kind, given to the limited dealer too.
		File file = new File(data, "leads.json");
		// The original bytes are kept so the finally block restores leads.json for later tests
		// even if an assertion fails.
		byte[] kept = Files.readAllBytes(file.toPath());
		JSONObject all = new JSONObject(new String(kept, "UTF-8"));
		JSONObject one = new JSONObject();
		for (String kind : new String[] { "sr", "wc", "ti" })
			one.put(kind, new JSONArray().put(all.getJSONObject(DEALER).getJSONArray(kind).get(0)));
		// The file is rewritten while the service runs, and the next downloads are expected to
		// reflect it.
		Files.write(file.toPath(), all.put(LIMITED, one).toString().getBytes("UTF-8"));
		try
		{
			for (int i = 0; i < items.length; i++)
				assertEquals(1, list(leads(showroom, items[i], screens[i])).getCount());
		}
		finally
		{
			Files.write(file.toPath(), kept);
		}
	}

	@Test
	public void aPushedLeadPostsANotificationThatOpensTheLead() throws Exception
	{
		login(DEALER);
		Context app = RuntimeEnvironment.getApplication();
		// The action and category are those of a GCM push to this package, so the receiver
		// registered for them handles the broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("dotSlash.application");
		push.putExtra("message", "New showroom lead");
		push.putExtra("lead", "{\"name\": \"Zola\", \"number\": \"0820000000\", \"email\": \"zola@mail.test\","
				+ " \"classification\": \"Ford Focus\", \"time\": \"10:00\", \"url\": \"http://motors.test/9\"}");
		app.sendOrderedBroadcast(push, null);
		// idleFor(0) delivers the broadcast that is queued on the looper.
		idleFor(0);

		// The receiver only starts the service, so the test takes the intent it started.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// onHandleIntent is called directly so the service's work runs on the test thread before
		// the checks.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);

		// The ticker is the push's message extra, and the content intent carries the lead extra
		// into ShowroomLeadView.
		Notification notification = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("New showroom lead", notification.tickerText.toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		ShowroomLeadView view = Robolectric.buildActivity(ShowroomLeadView.class, open).setup().get();
		assertEquals("Zola", text(view, R.id.tvName));
		assertEquals("Ford Focus", text(view, R.id.tvClassification));
	}
}
