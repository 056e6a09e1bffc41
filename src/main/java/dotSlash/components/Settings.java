/*
 * Holds the app's configuration in static fields that other classes read directly: server
 * endpoints, branding resources, the user's email and advert limits. Construct must run before any
 * URL is used, because it builds Domain and the fixed endpoints from Root and Application. The
 * lead and advert URL methods are rebuilt on each call, so they use whatever Email holds at that
 * moment. CanAdd, CanEdit and UpdateEditAdverts apply AdvertLimit, where -1 means no limit.
 */
package dotSlash.components;

import android.net.Uri;

import dotSlash.application.R;
import dotSlash.components.business.AdvertController;
import dotSlash.components.business.SettingsController;

public class Settings {
	public static int PortalID = 0;
	public static String Application, Root;
	public static int TitleImage, LogoImage;
	public static String Protocol, Domain, ApplicationName;
	public static String Portal, DataDirectory = "";
	public static String Email, SupportEmail;
	public static int AdvertLimit;
	public static int[] EditAdverts;
	public static String LoginUrl;
	public static String RegisterUrl;
	public static String DeregisterUrl;
	
	public static void Construct(int portalID) {
		// Because SetLive runs here, Domain always comes from the live root; changing Root later
		// does not change Domain or the three fixed URLs.
		SetLive();
		PortalID = portalID;
		Protocol = "https://";
		Domain = Protocol + Root;
		LoginUrl = Domain + Application + "/login.aspx?src=21&portalid=" + PortalID;
		DeregisterUrl = Domain + Application + "/DeregisterDevice.aspx?portalid=" + PortalID;
		RegisterUrl = Domain + Application + "/RegisterDevice.aspx?portalid=" + PortalID;
		ApplicationName = "SampleMotors";
		AdvertLimit = -1;
		EditAdverts = new int[] {};
		
		// Portal 0 gets the first branding, and any other id gets the second.
		if (PortalID == 0) {
			TitleImage = R.drawable.title;
			LogoImage = R.drawable.logo;
			SupportEmail = "support@sample-motors.example";
			Portal = "Sample Motors";
		}
		else {
			TitleImage = R.drawable.titlett;
			LogoImage = R.drawable.logott;
			SupportEmail = "support@sample-haulage.example";
			Portal = "Sample Haulage";
		}
	}

	public static void SetLocal() {
		Application = "/webservices";
		Root = "192.168.1.94";
	}
	
	public static void SetQA() {
		Application = "";
		Root = "qa.sample-dev.example";
	}
	
	public static void SetLive() {
		Application = "";
		// The JVM property dotSlash.root, when set, replaces the default host.
		Root = System.getProperty("dotSlash.root", "api.sample-motors.example");
	}
	
	public static String ShowroomLeadsUrl() {
		return Domain + Application + "/leads.aspx?t=sr&u=" + Uri.encode(Email) + "&p=" + PortalID;
	}
	
	public static String WildcardLeadsUrl() {
		return Domain + Application + "/leads.aspx?t=wc&u=" + Uri.encode(Email) + "&p=" + PortalID;
	}
	
	public static String TradeInLeadsUrl() {
		return Domain + Application + "/leads.aspx?t=ti&u=" + Uri.encode(Email) + "&p=" + PortalID;
	}
	
	public static String ClassificationUrl() {
		return Domain + Application + "/Database.aspx";
	}
	
	public static String AdvertDownloadUrl() {
		return Domain + Application + "/Database.aspx?src=21&user=" + Uri.encode(Email);
	}
	
	public static boolean CanAdd() {
		boolean canAdd = true;
		// Adverts are counted only when a limit is set; with a limit of 5 and 5 stored adverts,
		// adding is refused.
		if (AdvertLimit != -1) {
			AdvertController controller = new AdvertController();
			int count = controller.CountAdverts();
			canAdd = count < AdvertLimit;
		}
		return canAdd;
	}
	
	public static boolean CanEdit(int advertID) {
		boolean canEdit = true;
		// Once the limit is set and EditAdverts holds at least that many ids, only those ids stay
		// editable: with limit 2 and {7, 9}, advert 9 is editable and 12 is not.
		if (AdvertLimit != -1 && AdvertLimit <= EditAdverts.length) {
			canEdit = false;
			for (int i = 0; i < EditAdverts.length; i++) {
				if (advertID == EditAdverts[i]) {
					canEdit = true;
					break;
				}
			}
		}
		return canEdit;
	}
	
	public static void UpdateEditAdverts() {
		// Under the same condition the list is reloaded from the stored adverts and saved
		// comma-joined, so {7, 9} is stored as "7,9" under "EditAdverts".
		if (AdvertLimit != -1 && AdvertLimit <= EditAdverts.length) {
			AdvertController controller = new AdvertController();
			EditAdverts = controller.GetEditAdverts();
			SettingsController settingsController = new SettingsController();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < EditAdverts.length; i++) {
				sb.append(EditAdverts[i]);
				if (i < EditAdverts.length - 1) {
					sb.append(",");
				}
			}
			settingsController.UpdateSetting("EditAdverts", sb.toString());
		}
	}
}
