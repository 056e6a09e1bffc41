/*
 * Attaches click handlers to the btnEmail and btnCall views of whatever activity it is given, so
 * that activity's layout must contain both ids.
 */
package dotSlash.components.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dotSlash.application.R;

public class LinkManager
{
	/**
	 * Wires the lead screen's e-mail button to a mail about the classification and its call
	 * button to the dialler.
	 */
	public static void AddLeadLinks(final Activity activity, final String email, final String number, final String classification)
	{
		activity.findViewById(R.id.btnEmail).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// ACTION_SENDTO with a mailto: URI is answered only by mail apps; the
				// classification becomes the subject line.
				Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
				i.putExtra(Intent.EXTRA_SUBJECT, classification);
				activity.startActivity(i);
			}
		});
		activity.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// ACTION_DIAL opens the dialler with the number filled in and does not place the
				// call itself.
				activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
			}
		});
	}
}
