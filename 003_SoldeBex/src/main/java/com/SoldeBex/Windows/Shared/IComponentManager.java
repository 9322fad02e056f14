package com.SoldeBex.Windows.Shared;

/**
 * Hosts the panels of the main window. Panels are named by class name and built
 * with their no-argument constructor.
 */
public interface IComponentManager
{
	/**
	 * Shows the panel of the given class, building it when it is not open yet.
	 * @param className fully qualified name of a JComponent with a no-argument constructor
	 * @param title     window/tab title
	 * @param help      help topic or subtitle
	 * @param newInstance true to open a new panel even when one of this class is open
	 * @return the panel shown, or null when it could not be built
	 */
	public Object showComponent(String className, String title, String help, boolean newInstance);

	/**
	 * Shows the panel of the given class (building it once) and keeps it open:
	 * the close commands leave it in place.
	 * @return the panel shown, or null when it could not be built
	 */
	public Object showAndLockComponent(String className, String title, String help);

	public void closeSelectedComponent();

	public void closeAllComponents();

	public void closeLeftSelectedComponent();

	public void closeRightSelectedComponent();

	public void closeAllLeftComponents();

	public void closeAllRightComponents();
}
