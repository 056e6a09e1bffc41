/*
 * Receives progress percentages and a final success flag from the download and upload tasks.
 */
package dotSlash.components.connection;

public interface IProgressCallback 
{
	public void Update(int progress);
	public void Finish(boolean success);
}
