/*
 * Holds one advert for display. Portal, category, make and model are strings here, although
 * DSAdvert stores them as integer IDs, and the main image is raw bytes.
 */
package dotSlash.components.business;

public class DisplayAdvert
{
    public int AdvertID;
    public String portal;
    public String category;
    public String make;
    public String model;
    public String ModelDetails;

    public String OnlineDescription;
    public String Year;
    public int Mileage;
    public float Price;
    public int PriceOption;
    public boolean IsActive;
    public byte []mainImage;
    public String StockNumber;

}
