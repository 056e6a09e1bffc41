/*
 * One make row, its ID and name, as filled by MakeController.
 */
package dotSlash.components.business;

public class Make
{
	public int MakeID;
	public String Name;
}
