/*
 * Carries a showroom lead's contact details between Android components as a Parcelable. The
 * private Parcel constructor must read the strings in exactly the order writeToParcel writes them,
 * with Time last even though it is declared earlier. Changing one order without the other shifts
 * every later field.
 */
package dotSlash.components.business;

import android.os.Parcel;
import android.os.Parcelable;

public class ShowroomLead implements Parcelable
{
	public String Name;
    public String Number;
    public String Email;
    public String Time;
    public String Classification;
    public String Url;
    
    public ShowroomLead() { }
    
    private ShowroomLead(Parcel in) { 
        Name = in.readString();
        Number = in.readString();
        Email = in.readString();
        Classification = in.readString();
        Url = in.readString();
        Time = in.readString();

    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeString(Number);
        dest.writeString(Email);
        dest.writeString(Classification);
        dest.writeString(Url);
        dest.writeString(Time);
    }

    /**
     * Android rebuilds leads from a Parcel through this static CREATOR field.
     */
    public static final Parcelable.Creator<ShowroomLead> CREATOR =
        new Parcelable.Creator<ShowroomLead>() {
            public ShowroomLead createFromParcel(Parcel in){
            	return new ShowroomLead(in);
            }
            public ShowroomLead[] newArray(int size) {
                return new ShowroomLead[size];
            }
    };

}
