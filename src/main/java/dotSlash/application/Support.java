/*
 * A single screen that puts Settings.SupportEmail into a text view and makes the address tappable.
 */
package dotSlash.application;

import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import dotSlash.components.Settings;
import dotSlash.components.ui.BaseActivity;

/**
 * Shows the portal's support e-mail address as a link.
 */
public class Support extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout has to be set through the base onCreate first, or findViewById below returns
		// no tvSupportEmail.
		super.onCreate(savedInstanceState, R.layout.support, "Support");

		TextView tvSupportEmail = (TextView)findViewById(R.id.tvSupportEmail);
		tvSupportEmail.setText(Settings.SupportEmail);
		// Linkify scans the text already in the view, so it must run after setText.
		Linkify.addLinks(tvSupportEmail, Linkify.EMAIL_ADDRESSES);
	}
}
