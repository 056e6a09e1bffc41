/*
 * One settings row: its key, its value and the portal it applies to.
 */
package dotSlash.components.business;

public class Setting
{
    public int PortalID;
    public String Key;
    public String Value;
}
