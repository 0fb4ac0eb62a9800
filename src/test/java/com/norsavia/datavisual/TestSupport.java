package com.norsavia.datavisual;

import com.norsavia.datavisual.datasource.CsvDataSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helpers: CSV files, the event thread, and reaching into the windows as a user's clicks do.
 */
public class TestSupport {

    public interface Action {
        void run() throws Exception;
    }

    /**
     * Writes the text to a CSV file and opens it as the main window does.
     */
    public static CsvDataSource openCsv(Path dir, String name, String text) throws Exception {
        File file = dir.resolve(name).toFile();
        Files.writeString(file.toPath(), text);
        CsvDataSource dataSource = new CsvDataSource();
        dataSource.setFilePath(file.getAbsolutePath());
        dataSource.open();
        return dataSource;
    }

    /**
     * Runs the action on the event thread and waits for it.
     */
    public static void onEdt(Action action) throws Exception {
        Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception ex) {
                thrown[0] = ex;
            }
        });
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    /**
     * Clicks the button later on the event thread, for a button that opens a modal dialog.
     */
    public static void clickLater(AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Waits for a showing window of exactly the class, such as a modal dialog that a click opened.
     */
    public static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window.getClass() == type && window.isShowing()) {
                    return type.cast(window);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /**
     * The first button in the container with the text.
     */
    public static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = button((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }

    /**
     * A mouse press at the start, a drag and a release at the end, as a user's drag sends them.
     */
    public static void drag(Component component, int x1, int y1, int x2, int y2) {
        long now = System.currentTimeMillis();
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, now, MouseEvent.BUTTON1_DOWN_MASK, x1, y1, 1, false, MouseEvent.BUTTON1));
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_DRAGGED, now, MouseEvent.BUTTON1_DOWN_MASK, x2, y2, 1, false, MouseEvent.BUTTON1));
        component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_RELEASED, now, 0, x2, y2, 1, false, MouseEvent.BUTTON1));
    }
}
