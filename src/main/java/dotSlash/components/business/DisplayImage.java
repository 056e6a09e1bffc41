/*
 * One advert image ready for display: its ID, default flag, tag and Bitmap.
 */
package dotSlash.components.business;

import android.graphics.Bitmap;

public class DisplayImage
{
    public int AdvertImageID;
    public boolean IsDefault;
    public String Tag;              // image's tag
    public Bitmap Image;

}
