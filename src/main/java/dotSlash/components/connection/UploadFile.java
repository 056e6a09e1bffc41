/*
 * Uploads a local file through an HttpMultipartClient on an AsyncTask background thread,
 * forwarding progress to an IProgressCallback. doInBackground opens the file, attaches it, sets
 * POST and sends. Each failing step prints its exception and ends the task early, and
 * onPostExecute turns the result into Finish's success flag.
 */
package dotSlash.components.connection;

import android.os.AsyncTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UploadFile extends AsyncTask<String, Integer, String>
{
	public UploadFile(IProgressCallback callback, String domain, String path, String filePath, String fileName)
	{
		m_callback = callback;
		m_domain = domain;
		m_path = path;
		m_filePath = filePath;
		m_fileName = fileName;
	}

	@Override
	protected String doInBackground(String... params)
	{
		// Port 443 is fixed. The inner Update republishes progress so that it reaches
		// onProgressUpdate on the UI thread; the inner Finish is ignored because onPostExecute
		// reports completion.
		HttpMultipartClient httpMultipartClient = new HttpMultipartClient(m_domain, m_path, 443, new IProgressCallback()
		{
			@Override
			public void Update(int progress)
			{
				publishProgress(progress);
			}
			
			@Override
			public void Finish(boolean success) {}
		});

		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(m_filePath);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		
		try
		{
			// The file is attached under m_fileName, with its length taken from fis.available().
			httpMultipartClient.addFile(m_fileName, fis, fis.available());
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		httpMultipartClient.setRequestMethod("POST");
		try
		{
			httpMultipartClient.send();
		} catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		return "";
	}
	
	@Override
	public void onProgressUpdate(Integer... progress)
	{
		// Only positive percentages are forwarded to the caller's callback.
		if (progress[0] > 0)
		{
			m_callback.Update(progress[0]);
		}
	}
	
	@Override
	public void onPostExecute(String result)
	{
		// doInBackground returns null when the upload failed.
		m_callback.Finish(result != null);
	}

	
	private String m_domain;
	private String m_path;
	private String m_fileName;
	private String m_filePath;
	private IProgressCallback m_callback;
}
