package dotSlash.components.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends one file as a multipart/form-data request over a plain socket, reporting the percent
 * sent as it streams.
 */
public class HttpMultipartClient
{
	private static final String BOUNDARY = "----dotSlashMultipartBoundary";

	public HttpMultipartClient(String host, String path, int port, IProgressCallback progress)
	{
		m_host = host;
		m_path = path;
		m_port = port;
		m_progress = progress;
	}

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
		byte[] head = ("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + m_fileName + "\"; filename=\"" + m_fileName + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
		byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");

		Socket socket = new Socket(m_host, m_port);
		try
		{
			OutputStream out = socket.getOutputStream();
			String request = m_method + " " + m_path + " HTTP/1.0\r\n"
					+ "Host: " + m_host + "\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
					+ "Content-Length: " + (head.length + m_length + tail.length) + "\r\n\r\n";
			out.write(request.getBytes("UTF-8"));
			out.write(head);

			byte[] buffer = new byte[1024];
			long sent = 0;
			int count;
			while ((count = m_file.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
				sent += count;
				m_progress.Update((int)(sent * 100 / Math.max(m_length, 1)));
			}
			m_file.close();
			out.write(tail);
			out.flush();

			String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			String[] parts = status == null ? new String[0] : status.split(" ");
			if (parts.length < 2 || !parts[1].startsWith("2"))
			{
				throw new IOException("Upload refused: " + status);
			}
		}
		finally
		{
			socket.close();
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
