/*
 * Tells the push-registration web service that a device registration id has been added to or
 * removed from the signed-in user, building each request URL from Settings. Both methods make one
 * blocking GET through ConnectionManager and count any reply containing "true" as success. If the
 * request throws, the reply stays empty, so the method returns false instead of failing.
 */
package dotSlash.components;

import android.content.Context;
import android.net.Uri;

import dotSlash.components.connection.ConnectionManager;

public class ContentProvider {
	private Context m_context;
	
	public ContentProvider(Context context) {
		m_context = context;
	}
	
	public boolean register(String registrationID) {
		boolean success = false;
		String url = Settings.RegisterUrl;
		url += "&registrationKey=" + registrationID;
		url += "&user=" + Uri.encode(Settings.Email);
		url += "&deviceID=1";
		String data = "";
		try {
			data = ConnectionManager.Get(m_context, url);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		success = data.indexOf("true") > -1;
		return success;
	}
	
	public boolean unregister(String registrationID) {
		boolean success = false;
		String url = Settings.DeregisterUrl;
		url += "&registrationKey=" + registrationID;
		url += "&user=" + Uri.encode(Settings.Email);
		String data = "";
		try {
			data = ConnectionManager.Get(m_context, url);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		success = data.indexOf("true") > -1;
		return success;
	}
}
