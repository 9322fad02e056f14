package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Asks the user to choose among commands: a modal question with a button per
 * choice, labelled with its label (its description when the label is empty).
 * command is the command of the choice made; closing the question chooses the
 * last choice (the cancel choice the callers add last).
 */
public class ShellRequest {

	/** the choices: a label, a description (may be null) and the command it stands for */
	public static class Choices {

		protected final ArrayList<String> labels = new ArrayList<>();
		protected final ArrayList<String> descriptions = new ArrayList<>();
		protected final ArrayList<String> commands = new ArrayList<>();

		public void add(String label, String description, String command) {
			labels.add(label == null ? "" : label);
			descriptions.add(description);
			commands.add(command == null ? "" : command);
		}

		public int size() { return labels.size(); }
	}

	public String command = "";
	public int selectedIndex = -1;

	public ShellRequest(String title, Component parent, String message, Choices choices) {
		try {
			if (choices == null || choices.size() == 0) return;
			Object[] options = new Object[choices.size()];
			for (int i = 0; i < options.length; i++) {
				String label = choices.labels.get(i);
				String description = choices.descriptions.get(i);
				options[i] = label.isEmpty() && description != null ? description : label;
			}
			int choice = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
			selectedIndex = choice >= 0 && choice < options.length ? choice : options.length - 1;
			command = choices.commands.get(selectedIndex);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			selectedIndex = choices.size() - 1;
			command = selectedIndex >= 0 ? choices.commands.get(selectedIndex) : "";
		}
	}
}
