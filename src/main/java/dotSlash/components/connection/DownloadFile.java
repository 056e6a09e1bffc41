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
	
	protected String doInBackground(String... sUrl) 
	{
        try 
        {
			URL url = new URL(m_downloadUrl + "&n=" + Count++);
			URLConnection conexion = url.openConnection();
			conexion.setUseCaches(false);
			conexion.connect();
			String p = conexion.getHeaderField("Content-Length2");
			int lenghtOfFile = -1;
			try {lenghtOfFile = Integer.parseInt(p);} catch (Exception ex) {}
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(m_fileUrl);
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1)
			{
			    total += count;
			    
			    publishProgress((int) (total * 100 / lenghtOfFile));
			    output.write(data, 0, count);
			}
			output.close();
			input.close();
    	}
        catch(Exception e)
        {
        	String msg = e.getMessage();
			msg = msg.toLowerCase();
        }
		
        return "";
    }
	
	@Override
	public void onProgressUpdate(Integer... progress)
	{
		if (progress[0] > 0)
		{
			m_callback.Update(progress[0]);
		}
	}
	
	@Override
	public void onPostExecute(String result)
	{
		m_callback.Finish(true);
	}
	
	private String m_downloadUrl;
	private String m_fileUrl;
	private IProgressCallback m_callback;
	public static int Count = 0;
}
