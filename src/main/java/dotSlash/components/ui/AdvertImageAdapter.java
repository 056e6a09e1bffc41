/*
 * An ArrayAdapter that inflates a new row for each DisplayImage, showing its bitmap and whether it
 * is the default. The row's Delete and Default buttons call back into the Images activity with the
 * image's AdvertImageID. The adapter's context must be an Images activity, because every row casts
 * it to one.
 */
package dotSlash.components.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import dotSlash.application.Images;
import dotSlash.application.R;
import dotSlash.components.business.DisplayImage;

/**
 * Lists the images of the Images screen that owns it, each with a mark on the default one and
 * Delete and Default buttons.
 */
public class AdvertImageAdapter extends ArrayAdapter<DisplayImage>
{

	private Context context;

	public AdvertImageAdapter(Context context, int textViewResourceId, DisplayImage[] objects)
	{
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final DisplayImage image = getItem(position);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.image_item, null, false);

		((ImageView)view.findViewById(R.id.ivImage)).setImageBitmap(image.Image);
		// INVISIBLE rather than GONE keeps the marker's space in the row, so the row's layout is
		// the same whether or not the image is the default.
		view.findViewById(R.id.tvDefault).setVisibility(image.IsDefault ? View.VISIBLE : View.INVISIBLE);

		// The cast runs while the row is built, so any context other than Images throws
		// ClassCastException before any button is pressed.
		final Images images = (Images)context;
		view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Only the id goes back; Images decides what deleting means, including refusing to
				// delete the last photo.
				images.DeleteImage(image.AdvertImageID);
			}
		});
		view.findViewById(R.id.btnDefault).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				images.SetDefault(image.AdvertImageID);
			}
		});

		return view;
	}

}
