package de.lansano.pdf4eclipse.tests;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Finds and works the widgets of the windows the tests open, as a person would.
 */
public class UI {

	/**
	 * The first control of the type below root whose text, without mnemonics, is the given text
	 * (any control of the type when text is null).
	 */
	public static <T extends Control> T find(Control root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || text.equals(textOf(root)))) {
			return type.cast(root);
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				T found = find(child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String textOf(Control control) {
		String text = control instanceof Button ? ((Button) control).getText()
				: control instanceof Label ? ((Label) control).getText() : null;
		return text == null ? null : text.replace("&", "");
	}

	/** Sets a check box or radio button and sends the selection event the user's click would. */
	public static void select(Button button, boolean selected) {
		button.setSelection(selected);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks a push button. */
	public static void click(Widget button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Clicks the dialog button that JFace made for the given id (IDialogConstants). */
	public static void press(Shell shell, int buttonId) {
		click(findButton(shell, buttonId));
	}

	private static Button findButton(Control root, int id) {
		if (root instanceof Button && Integer.valueOf(id).equals(root.getData())) {
			return (Button) root;
		}
		if (root instanceof Composite) {
			for (Control child : ((Composite) root).getChildren()) {
				Button found = findButton(child, id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Once a shell with the title opens (a modal dialog the code under test is about to open),
	 * hands it to the action on the UI thread.
	 */
	public static void whenOpen(String title, Consumer<Shell> action) {
		Display display = Display.getCurrent();
		display.timerExec(50, new Runnable() {
			int tries = 200;

			public void run() {
				for (Shell shell : display.getShells()) {
					if (title.equals(shell.getText()) && shell.isVisible()) {
						action.accept(shell);
						return;
					}
				}
				if (--tries > 0) {
					display.timerExec(50, this);
				}
			}
		});
	}

	/** The control right after the label with the given text (the field the label names). */
	public static Control next(Control root, String label) {
		Label found = find(root, Label.class, label);
		Control[] siblings = found.getParent().getChildren();
		return siblings[Arrays.asList(siblings).indexOf(found) + 1];
	}

	/** The open shell with the title (a dialog that the code under test opened without blocking). */
	public static Shell shell(String title) {
		for (Shell shell : Display.getCurrent().getShells()) {
			if (title.equals(shell.getText()) && !shell.isDisposed()) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Runs the action; a message box it opens (SWT MessageBox, modal) is closed, and its message
	 * returned: null when it opened none.
	 */
	public static String message(Runnable action) {
		Display display = Display.getCurrent();
		String[] message = new String[1];
		boolean[] done = new boolean[1];
		display.timerExec(50, new Runnable() {
			public void run() {
				if (done[0]) {
					return;
				}
				try {
					Method modal = Display.class.getDeclaredMethod("getModalDialog");
					modal.setAccessible(true);
					Object dialog = modal.invoke(display);
					if (dialog instanceof MessageBox) {
						message[0] = ((MessageBox) dialog).getMessage();
						Field handle = MessageBox.class.getDeclaredField("handle");
						handle.setAccessible(true);
						OS.g_signal_emit_by_name(handle.getLong(dialog), "close\0".getBytes());
						return;
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				display.timerExec(50, this);
			}
		});
		try {
			action.run();
		} finally {
			done[0] = true;
		}
		return message[0];
	}
}
