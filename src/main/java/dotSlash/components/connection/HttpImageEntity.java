/*
 * An HTTP body of raw bytes, labelled image/jpeg whatever the bytes are.
 */
package dotSlash.components.connection;

import org.apache.http.entity.ByteArrayEntity;

public class HttpImageEntity extends ByteArrayEntity
{
	public HttpImageEntity(byte[] image)
	{
		super(image);
		setContentType("image/jpeg");
	}
}
