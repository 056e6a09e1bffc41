/*
 * Builds a one-part multipart/form-data body around a single stream and sends it with its size
 * declared up front. Callers set the file with addFile, and optionally the method, before calling
 * send. send reads the stream to its end, closes it, and then checks the status. The client holds
 * one file, so a second addFile replaces the first.
 */
package dotSlash.components.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one file as a multipart/form-data request, reporting the percent
 * sent as it streams.
 */
public class HttpMultipartClient
{
	/**
	 * The file's bytes must not contain this text, because it marks where the part ends.
	 */
	private static final String BOUNDARY = "----dotSlashMultipartBoundary";

	public HttpMultipartClient(String host, String path, int port, IProgressCallback progress)
	{
		m_host = host;
		m_path = path;
		m_port = port;
		m_progress = progress;
	}

	/**
	 * length must equal the number of bytes the stream yields, because send declares it as part of
	 * the body's content length.
	 */
	public void addFile(String name, InputStream in, int length)
	{
		m_fileName = name;
		m_file = in;
		m_length = length;
	}

	public void setRequestMethod(String method)
	{
		m_method = method;
	}

	/**
	 * Throws IOException when the connection fails or the answer is not 2xx.
	 */
	public void send() throws IOException
	{
		// head and tail are encoded first so their byte lengths can go into the fixed-length
		// total.
		byte[] head = ("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + m_fileName + "\"; filename=\"" + m_fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
		byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

		// The scheme comes from the path, which is a whole URL; host and port are the ones given.
		URL url = new URL(m_path);
		HttpURLConnection connection = (HttpURLConnection)new URL(url.getProtocol(), m_host, m_port, url.getFile()).openConnection();
		try
		{
			connection.setDoOutput(true);
			connection.setRequestMethod(m_method);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// The declared size must match the bytes actually written; for a 5000-byte file it is
			// head.length + 5000 + tail.length.
			connection.setFixedLengthStreamingMode(head.length + m_length + tail.length);
			OutputStream out = connection.getOutputStream();
			out.write(head);

			byte[] buffer = new byte[1024];
			long sent = 0;
			int count;
			while ((count = m_file.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
				sent += count;
				// The percent covers the file bytes only: 2048 of 5000 gives 204800 / 5000 = 40.
				// sent is a long so that sent * 100 cannot overflow, and Math.max keeps a zero
				// length from dividing by zero.
				m_progress.Update((int)(sent * 100 / Math.max(m_length, 1)));
			}
			m_file.close();
			out.write(tail);
			out.close();

			int status = connection.getResponseCode();
			// status / 100 keeps the hundreds digit, so 200 to 299 pass, while 404 gives 4 and
			// throws.
			if (status / 100 != 2)
			{
				throw new IOException("Upload refused: " + status);
			}
		}
		finally
		{
			// Runs on every path, including thrown errors.
			connection.disconnect();
		}
	}

	private String m_host;
	private String m_path;
	private int m_port;
	private IProgressCallback m_progress;
	private String m_method = "POST";
	private String m_fileName;
	private InputStream m_file;
	private int m_length;
}
