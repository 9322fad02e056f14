package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A component the main window hosts (shown by class name through the
 * component manager). It describes itself; every method has a default, and
 * the names the hosted components use for one thing are one chain, so that a
 * component answers under whichever name it implements:
 * <ul>
 * <li>title: getTitle, getWindowTitle, getFrameTitle, getPanelTitle, getDisplayName;</li>
 * <li>subtitle: getSubtitle, getWindowSubtitle, getFrameTooltip, getDescription;</li>
 * <li>help: getHelpTopic, getHelpText, getHelpKey;</li>
 * <li>icon: getIconName, getIconPath;</li>
 * <li>group: getFrameGroup, getCategory, getKey;</li>
 * <li>available: isFrameAvailable, isAvailable.</li>
 * </ul>
 */
public interface ApplicationFrame2 {

	default String getTitle() { return getWindowTitle(); }
	default String getWindowTitle() { return getFrameTitle(); }
	default String getFrameTitle() { return getPanelTitle(); }
	default String getPanelTitle() { return getDisplayName(); }
	default String getDisplayName() { return null; }

	default String getSubtitle() { return getWindowSubtitle(); }
	default String getWindowSubtitle() { return getFrameTooltip(); }
	default String getFrameTooltip() { return getDescription(); }
	default String getDescription() { return null; }

	default String getHelpTopic() { return getHelpText(); }
	default String getHelpText() { return getHelpKey(); }
	default String getHelpKey() { return null; }

	default String getIconName() { return getIconPath(); }
	default String getIconPath() { return null; }

	default String getFrameGroup() { return getCategory(); }
	default String getCategory() { return getKey(); }
	default String getKey() { return null; }

	default boolean isFrameAvailable() { return isAvailable(); }
	default boolean isAvailable() { return true; }

	/** the user may close it */
	default boolean isClosable() { return true; }
	/** it may be shown in a window of its own */
	default boolean isDetachable() { return false; }
	default boolean isDockable() { return true; }
	default boolean isResizable() { return true; }
	default boolean allowsMaximize() { return isResizable(); }
	default boolean isLayoutEditable() { return true; }
	default boolean isSaveable() { return false; }

	/** the number the host gives it when it is shown (-1 before) */
	default int getFrameId() { return -1; }
	default void setFrameId(int id) { }
}
