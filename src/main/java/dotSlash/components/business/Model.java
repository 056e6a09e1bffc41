/*
 * One model row, with ID, name, category and make, as filled by ModelController.
 */
package dotSlash.components.business;

public class Model
{
    public int ModelID;
    public String Name;
    public int CategoryID;
    public int MakeID;
}
