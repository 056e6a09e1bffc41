/*
 * Walks the menus from the showroom to the showroom leads, across to the wildcard leads, into a
 * lead and back, then home, checking which screens finish at each step. Switching lead lists
 * finishes the old list, and Back closes only the lead view. The showroom item closes both lead
 * screens but keeps the showroom.
 */
package dotSlash.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class NavigateTest extends AppTest
{
	@Test
	public void menusSwitchLeadsScreensGoBackAndReturnToTheShowroom() throws Exception
	{
		Showroom showroom = login(DEALER);
		menu(showroom, R.id.showroom_leads);
		ShowroomLeads showroomLeads = next(showroom, ShowroomLeads.class);

		menu(showroomLeads, R.id.wildcard_leads);
		WildcardLeads wildcardLeads = next(showroomLeads, WildcardLeads.class);
		assertTrue(showroomLeads.isFinishing());
		assertFalse(wildcardLeads.isFinishing());

		// Gives the wildcard list time to fill before its rows are clicked.
		idleFor(200);
		shadowOf(list(wildcardLeads)).performItemClick(0);
		WildcardLeadView view = next(wildcardLeads, WildcardLeadView.class);
		menu(view, R.id.back);
		assertTrue(view.isFinishing());
		assertFalse(wildcardLeads.isFinishing());

		shadowOf(list(wildcardLeads)).performItemClick(1);
		WildcardLeadView other = next(wildcardLeads, WildcardLeadView.class);
		menu(other, R.id.showroom);
		assertTrue(other.isFinishing());
		assertTrue(wildcardLeads.isFinishing());
		assertFalse(showroom.isFinishing());
	}
}
