/*
 * Downloads a URL into a local file on an AsyncTask background thread, publishing percentage
 * progress and reporting success or failure through an IProgressCallback.
 */
package dotSlash.components.connection;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFile extends AsyncTask<String, Integer, String>
{
	public DownloadFile(IProgressCallback callback, String downloadUrl, String fileUrl)
	{
		m_callback = callback;
		m_downloadUrl = downloadUrl;
		m_fileUrl = fileUrl;
	}
	
	// Returns null when the download fails.
	protected String doInBackground(String... sUrl) 
	{
		InputStream input = null;
		OutputStream output = null;
        try 
        {
			// Count is appended as the n parameter and incremented for every download, so each
			// request URL differs; caching is also turned off.
			URL url = new URL(m_downloadUrl + "&n=" + Count++);
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			connection.connect();
			// The expected length is read from a "Content-Length2" header; if it is missing or not
			// numeric, it stays -1.
			String p = connection.getHeaderField("Content-Length2");
			int lengthOfFile = -1;
			try {lengthOfFile = Integer.parseInt(p);} catch (Exception ex) {}
			input = new BufferedInputStream(url.openStream());
			output = new FileOutputStream(m_fileUrl);
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1)
			{
			    total += count;
			    
			    // Progress is total*100/length, so 512 of 2048 bytes gives 25; with a length of -1
			    // the value is negative and onProgressUpdate drops it.
			    publishProgress((int) (total * 100 / lengthOfFile));
			    output.write(data, 0, count);
			}
			output.close();
			input.close();
    	}
        catch(Exception e)
        {
        	String msg = e.getMessage();
			msg = msg.toLowerCase();
			return null;
        }
        finally
        {
        	try
        	{
        		if (output != null) output.close();
        		if (input != null) input.close();
        	}
        	catch (Exception e) {}
        }
		
        // A non-null result marks success for onPostExecute.
        return "";
    }
	
	@Override
	public void onProgressUpdate(Integer... progress)
	{
		// Zero and negative values, including every value from an unknown length, never reach the
		// callback.
		if (progress[0] > 0)
		{
			m_callback.Update(progress[0]);
		}
	}
	
	@Override
	public void onPostExecute(String result)
	{
		m_callback.Finish(result != null);
	}
	
	private String m_downloadUrl;
	private String m_fileUrl;
	private IProgressCallback m_callback;
	public static int Count = 0;
}
