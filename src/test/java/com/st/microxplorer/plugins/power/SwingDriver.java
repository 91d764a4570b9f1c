package com.st.microxplorer.plugins.power;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper that acts as the user on shown windows: it finds components and clicks buttons on
 * the event thread. Modal dialogs are opened with SwingUtilities.invokeLater and answered from the
 * test thread.
 */
public final class SwingDriver {

	private SwingDriver() {
	}

	/** The first component of the type, the root included, that passes the test, or null. */
	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
		// Depth first, parent before children, in component order. The first match wins.
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits up to 10 s for a shown window holding a component of the type, and returns it. */
	public static <T extends Component> T showing(Class<T> type) throws InterruptedException {
		// 100 tries of 100 ms make the 10 s limit.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				// Hidden windows are skipped, because Window.getWindows also lists windows that
				// are disposed but not yet collected.
				T found = window.isShowing() ? find(window, type, c -> true) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Disposes every window, on the event thread. */
	public static void disposeWindows() throws Exception {
		// invokeAndWait throws an Error when called on the event thread, so this must run from the
		// test thread.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/** Clicks, on the event thread, the enabled button under the root that shows the text or tooltip. */
	public static void click(Component root, String text) throws Exception {
		AbstractButton button = find(root, AbstractButton.class,
				b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
		// A missing or disabled button fails the test instead of the click silently doing nothing.
		if (button == null || !button.isEnabled()) {
			throw new AssertionError("no enabled button " + text);
		}
		// doClick on a button that opens a modal dialog would block here until that dialog closed.
		// Such buttons are clicked with invokeLater.
		SwingUtilities.invokeAndWait(button::doClick);
	}
}
