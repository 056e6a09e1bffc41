package dotSlash.components.connection;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;

public class HttpImageEntity extends ByteArrayEntity
{
	public HttpImageEntity(byte[] image)
	{
		super(image, ContentType.create("image/jpeg"));
	}
}
