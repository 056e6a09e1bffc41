/*
 * Data holder for one dscategory row, read in column order: id, name, portal.
 */
package dotSlash.components.business;

public class Category {
	public int CategoryID;
	public String Name;
	public int PortalID;
}
