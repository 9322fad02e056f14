package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.SharedApplicationData;

// The window menu shows the About tabs through the component manager (once:
// a second time selects them) and its close items close them again (one
// tabbed area, auto mode).
public class WindowMenuTest
{
	@Test
	public void showsAndClosesThroughTheManager()
	{
		ComponentArea area = new ComponentArea( SharedApplicationData.x, 0 );
		SharedApplicationData.singleton().setComponentManager( area );
		JMenuBar bar = new JMenuBar();
		WindowMenu menu = new WindowMenu( bar );
		assertEquals( 1, bar.getMenuCount() );
		assertNotNull( menu.openItem );
		assertNotNull( menu.closeSelectedItem );
		assertNotNull( menu.closeAllItem );

		menu.openItem.doClick();
		assertEquals( 1, area.getComponentCount( AboutTabs.class.getName() ) );
		assertTrue( area.getHostedComponents().get( 0 ) instanceof AboutTabs );
		menu.openItem.doClick();
		assertEquals( 1, area.getComponentCount( AboutTabs.class.getName() ) );

		menu.closeSelectedItem.doClick();
		assertEquals( 0, area.getComponentCount( AboutTabs.class.getName() ) );
		menu.openItem.doClick();
		assertEquals( 1, area.getComponentCount( AboutTabs.class.getName() ) );
		menu.closeAllItem.doClick();
		assertEquals( 0, area.getComponentCount( AboutTabs.class.getName() ) );

		// a class that is not there is reported, not shown
		assertEquals( null, area.showComponent( "com.BrasaLin.Windows.NoSuchPanel", "", "", true ) );
		assertTrue( !area.getLastError().isEmpty() );
	}
}
