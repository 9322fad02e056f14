package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A page of a wizard (a component that WizardDialog shows as a step). Every
 * method has a default; the names pages use for one thing form a chain, so
 * that the wizard reaches a page under whichever name it implements:
 * <ul>
 * <li>entered: onEnter, reload;</li>
 * <li>may go on: validatePage, isComplete, canProceed;</li>
 * <li>left forwards (keep its settings): onExit, saveSettings, applyToModel;</li>
 * <li>state to refresh (after the page told its listener of a change): validateSafely, refreshState, refreshTable;</li>
 * <li>its listener, that tells the wizard of changes: getListener, getObjectListener.</li>
 * </ul>
 */
public interface WizardPage {

	default void onEnter() { reload(); }
	default void reload() { }

	default boolean validatePage() { return isComplete(); }
	default boolean isComplete() { return canProceed(); }
	default boolean canProceed() { return true; }

	default void onExit() { saveSettings(); }
	default void saveSettings() { applyToModel(); }
	default void applyToModel() { }

	default void validateSafely() { refreshState(); }
	default void refreshState() { refreshTable(); }
	default void refreshTable() { }

	default GenericObjectListener getListener() { return getObjectListener(); }
	default GenericObjectListener getObjectListener() { return null; }
}
