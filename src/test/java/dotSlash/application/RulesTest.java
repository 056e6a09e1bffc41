/*
 * Checks the app's rules apart from its screens: Utilities.split keeps empty pieces, and Settings
 * enforces the advert limit and the list of editable adverts. It also covers Edit's refusal to
 * save empty or unparsable fields and the two-way mapping between type positions and portal ids.
 * The portal methods are private, so they are reached by reflection on an Edit made with new.
 */
package dotSlash.application;

import static org.junit.Assert.*;

import android.view.View;

import dotSlash.components.Settings;
import dotSlash.components.Utilities;
import dotSlash.components.business.SettingsController;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

public class RulesTest extends AppTest
{
	@Test
	public void splitKeepsEmptyPieces()
	{
		assertEquals(Arrays.asList("4", "", "9"), Utilities.split("4,,9", ','));
		assertEquals(Arrays.asList("a", "b"), Utilities.split("a|b", '|'));
		// An empty input gives a list holding one empty piece, not an empty list.
		assertEquals(Arrays.asList(""), Utilities.split("", '|'));
	}

	@Test
	public void theAdvertLimitBoundsAddingAndEditing() throws Exception
	{
		login(LIMITED);
		// This dealer may hold one advert and edit only advert 5, so at the limit CanAdd is false
		// and CanEdit passes only for listed ids.
		assertEquals(1, Settings.AdvertLimit);
		assertArrayEquals(new int[] { 5 }, Settings.EditAdverts);
		assertFalse(Settings.CanAdd());
		assertTrue(Settings.CanEdit(5));
		assertFalse(Settings.CanEdit(6));

		// Empty pieces of a stored list count as advert 0.
		new SettingsController().UpdateSetting("EditAdverts", "4,,9");
		// The stored value reaches Settings.EditAdverts only once UpdateSettings runs, and each
		// empty piece parses as 0.
		new SettingsController().UpdateSettings();
		assertArrayEquals(new int[] { 4, 0, 9 }, Settings.EditAdverts);

		// Below the limit every advert may be added and edited.
		Settings.AdvertLimit = 5;
		assertTrue(Settings.CanAdd());
		assertTrue(Settings.CanEdit(6));
	}

	@Test
	public void saveMarksEveryEmptyOrUnparsableField() throws Exception
	{
		Showroom showroom = login(DEALER);
		showroom.findViewById(R.id.btnAdd).performClick();
		Edit edit = next(showroom, Edit.class);
		// Only the year is filled, so the other three fields show their rfv markers and the save
		// is refused.
		type(edit, R.id.txtYear, "2020");
		menu(edit, R.id.save);

		assertEquals(View.VISIBLE, edit.findViewById(R.id.rfvPrice).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.rfvMileage).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.rfvDescription).getVisibility());
		assertEquals(View.INVISIBLE, edit.findViewById(R.id.rfvYear).getVisibility());
		assertFalse(edit.isFinishing());

		// Neither "." nor "12.5" parses as its field requires, so the save is refused again even
		// though no field is empty.
		type(edit, R.id.txtPrice, ".");
		type(edit, R.id.txtMileage, "12.5");
		type(edit, R.id.txtDescription, "Demo car");
		menu(edit, R.id.save);
		assertFalse(edit.isFinishing());
	}

	@Test
	public void typePositionsAndPortalsMapBothWays() throws Exception
	{
		Method resolve = Edit.class.getDeclaredMethod("ResolvePortal", int.class);
		Method position = Edit.class.getDeclaredMethod("GetPortalPosition", int.class);
		resolve.setAccessible(true);
		position.setAccessible(true);
		Edit edit = new Edit();

		// Each row lists the portal for positions 0, 1 and 2, and its first entry is also the
		// PortalID that selects the row; with PortalID 0, position 2 resolves to -1, so it has no
		// reverse lookup.
		int[][] portals = { { 0, 2, -1 }, { 3, 4, 5 } };
		for (int[] expected : portals)
		{
			Settings.PortalID = expected[0];
			for (int i = 0; i < 3; i++)
			{
				assertEquals(expected[i], resolve.invoke(edit, i));
				if (expected[i] != -1)
					assertEquals(i, position.invoke(edit, expected[i]));
			}
		}
		// A portal that matches no position maps back to position 0.
		assertEquals(0, position.invoke(edit, 7));
	}
}
