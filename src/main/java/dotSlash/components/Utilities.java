/*
 * Two static helpers: a splitter that keeps empty pieces and a Yes/No confirmation dialog.
 */
package dotSlash.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Vector;

public class Utilities
{
	/**
	 * The pieces between separators, in order, empty pieces kept: "4,,9" gives "4", "", "9" and
	 * "" gives one empty piece.
	 */
	public static Vector split(String text, char separator)
	{
		Vector pieces = new Vector();
		int start = 0;
		int end;
		// Each pass takes the text up to the next separator and moves start past it; for "a,b" the
		// loop adds "a", start becomes 2, and the final add takes "b". A null text throws at
		// indexOf.
		while ((end = text.indexOf(separator, start)) != -1)
		{
			pieces.addElement(text.substring(start, end));
			start = end + 1;
		}
		// Added even when empty, so a trailing separator gives a trailing empty piece and n
		// separators always give n+1 pieces.
		pieces.addElement(text.substring(start));
		return pieces;
	}

	/**
	 * A Yes/No dialog; Yes calls onYes, No only closes it.
	 */
	public static void Confirm(Context context, String message, DialogInterface.OnClickListener onYes)
	{
		new AlertDialog.Builder(context)
			.setMessage(message)
			.setPositiveButton("Yes", onYes)
			.setNegativeButton("No", null)
			.show();
	}
}
