/*
 * Carries a wildcard lead between Android components as a Parcelable: a vehicle request, optional
 * trade-in details and contact details. writeToParcel flattens the fields into a Parcel, and
 * CREATOR reads them back through the private constructor.
 */
package dotSlash.components.business;

import android.os.Parcel;
import android.os.Parcelable;

public class WildcardLead implements Parcelable
{
	public int RequestID;
    public String Category;
    public String Make;
    public String Model;
    public String Year;
    public String Posted;
    public String MoreDetails;
    public String PriceRange;
    public String Region;
    public String TradeCategory;
    public String TradeMake;
    public String TradeModel;
    public String TradeYear;
    public String TradeMileage;
    public String Financed;
    public String Accidents;
    public String ServiceHistory;
    public String ViewingAvailability;
    public String Name;
    public String Number;
    public String Email;
    
    public WildcardLead() { }
    
    /**
     * Reads all 21 fields in the same sequence writeToParcel writes them, which differs from
     * declaration order. Posted comes before RequestID and Year, and Name, Email and Number come
     * before the trade fields.
     */
    private WildcardLead(Parcel in) { 
        Category = in.readString();
        Make = in.readString();
        Model = in.readString();
        Posted = in.readString();
        // RequestID is the only int. Reading it with readString, or at any other position, would
        // misalign every field after it.
        RequestID = in.readInt();
        Year = in.readString();
        MoreDetails = in.readString();
        PriceRange = in.readString();
        Region = in.readString();
        Name = in.readString();
        Email = in.readString();
        Number = in.readString();
        TradeCategory = in.readString();
        TradeMake = in.readString();
        TradeModel = in.readString();
        TradeMileage = in.readString();
        TradeYear = in.readString();
        Financed = in.readString();
        Accidents = in.readString();
        ServiceHistory = in.readString();
        ViewingAvailability = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Category);
        dest.writeString(Make);
        dest.writeString(Model);
        dest.writeString(Posted);
        dest.writeInt(RequestID);
        dest.writeString(Year);
        dest.writeString(MoreDetails);
        dest.writeString(PriceRange);
        dest.writeString(Region);
        dest.writeString(Name);
        dest.writeString(Email);
        dest.writeString(Number);
        dest.writeString(TradeCategory);
	    dest.writeString(TradeMake);
		dest.writeString(TradeModel);
	    dest.writeString(TradeMileage);
		dest.writeString(TradeYear);
		dest.writeString(Financed);
		dest.writeString(Accidents);
	    dest.writeString(ServiceHistory);
		dest.writeString(ViewingAvailability);
		
    }

    /**
     * Android calls createFromParcel to rebuild a lead and newArray to create an array of leads of
     * a given size.
     */
    public static final Parcelable.Creator<WildcardLead> CREATOR =
        new Parcelable.Creator<WildcardLead>() {
            public WildcardLead createFromParcel(Parcel in){
            	return new WildcardLead(in);
            }
            public WildcardLead[] newArray(int size) {
                return new WildcardLead[size];
            }
    };

}
