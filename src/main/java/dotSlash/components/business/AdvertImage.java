/*
 * Data holder for one advert image row, with main and thumbnail bytes kept separately.
 */
package dotSlash.components.business;

public class AdvertImage {
	public int AdvertImageID;
	public int AdvertID;
	public byte[] Main;
	public byte[] Thumb;
	public String Tag;
	public boolean IsDefault;
}
