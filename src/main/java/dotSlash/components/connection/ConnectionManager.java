/*
 * Sends HTTP POST requests that carry the static username and password as headers, and stores each
 * reply in shared static fields instead of returning it. The four-argument Get does all the work.
 * The String and byte[] wrappers call it with TEXT or BLOB, then read Response or File. Because
 * results travel through static fields, the value a wrapper returns is whatever the most recent
 * call stored.
 */
package dotSlash.components.connection;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnectionManager
{

	public static String Get(Context c, String url) throws Exception
	{
		// Response is written only on a 200 TEXT reply or on a non-200 reply, and the non-200 path
		// throws, so a normal return here carries this call's body.
		Get(c, url, TEXT, null);
		return Response;
	}
	
	/**
	 * Get for a caller on the UI thread, which may not use the network: the request runs on a
	 * thread of its own while the caller waits for it.
	 */
	public static String GetInBackground(final Context c, final String url) throws Exception
	{
		FutureTask<String> download = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception { return Get(c, url); }
		});
		new Thread(download).start();
		// get() blocks the caller until the thread finishes, and rethrows any exception from Get
		// wrapped in an ExecutionException.
		return download.get();
	}
	
	public static byte[] GetBlob(Context c, String url) throws Exception
	{
		Get(c, url, BLOB, null);
		// File is set only on a 200 reply; every other outcome throws before this return.
		return File;
	}
	
	public static byte[] GetBlob(Context c, String url, byte[] file) throws Exception
	{
		// A non-null file becomes the request body; with null the POST is sent without a body.
		Get(c, url, BLOB, file);
		return File;
	}
	
	public static void Get(Context c, String url, int responseType, byte[] file) throws Exception
	{
		HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        // Both headers take their values from the static username and password fields, which are
        // empty strings unless set; getElements returns null.
        post.addHeader(new Header()
		{
			public String getValue()
			{
				return username;
			}
			public String getName()
			{
				return "username";
			}
			public HeaderElement[] getElements() throws ParseException
			{
				return null;
			}
		});
        post.addHeader(new Header()
		{
			public String getValue()
			{
				return password;
			}
			public String getName()
			{
				return "password";
			}
			public HeaderElement[] getElements() throws ParseException
			{
				return null;
			}
		});
        HttpResponse response = null;
        if (file != null)
        {
        	HttpImageEntity e = new HttpImageEntity(file);
            post.setEntity(e);
        }
		try
		{
			// Protocol and I/O failures are only printed, leaving response null, so the check
			// below turns them into a generic "Connection Issue" exception.
			response = client.execute(post);
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (response == null)
		{
			throw new Exception("Connection Issue");
		}
		StatusLine status = response.getStatusLine();
		// Only status 200 counts as success; a 404, for example, stores its body text in Response
		// and then throws "Server answered 404".
		if (status.getStatusCode() == 200)
		{
			// Any responseType other than TEXT, not just BLOB, is read as raw bytes.
			if (responseType == TEXT)
			{
				try
				{
					Response = EntityUtils.toString(response.getEntity());
				} catch (ParseException e1)
				{
					e1.printStackTrace();
					throw e1;
				} catch (IOException e1)
				{
					e1.printStackTrace();
					throw e1;
				}
				return;
			}
			else
			{
				try
				{
					File = EntityUtils.toByteArray(response.getEntity());
				} catch (ParseException e1)
				{
					e1.printStackTrace();
					throw e1;
				} catch (IOException e1)
				{
					e1.printStackTrace();
					throw e1;
				}
				return;
			}
		}
		else
		{
			Response = EntityUtils.toString(response.getEntity());
			throw new Exception("Server answered " + status.getStatusCode());
		}
	}
	
	public static String username = "";
	public static String password = "";
	public static String Response = "";
	public static byte[] File = null;
	public static final int TEXT = 0;
	public static final int BLOB = 1;
}
