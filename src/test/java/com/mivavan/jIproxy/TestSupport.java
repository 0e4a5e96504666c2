package com.mivavan.jIproxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Starts the program the way main does, finds its parts, and cleans up after a test. The build
 * points the broadcast and the local addresses at 127.0.0.1, so nothing leaves this machine.
 */
class TestSupport
{
    /** Runs main, which returns after the first scan, and gives back the window it opened. */
    static jIproxyClient startClient() throws Exception
    {
        jIproxyClient.main(new String[0]);
        jIproxyClient found = null;
        for (Frame frame : Frame.getFrames())
            if (frame instanceof jIproxyClient && frame.isDisplayable()) found = (jIproxyClient) frame;
        return found;
    }

    /** Stops the window's rescan timers, so that it scans no more, and closes it. */
    static void close(jIproxyClient client) throws Exception
    {
        if (client == null) return;
        for (String name : new String[] {"timer", "newtimer"}) {
            Field field = jIproxyClient.class.getDeclaredField(name);
            field.setAccessible(true);
            Timer timer = (Timer) field.get(client);
            if (timer != null) timer.stop();
        }
        client.dispose();
    }

    /** The first component of the given type below parent, depth first. */
    static <T extends Component> T find(Container parent, Class<T> type)
    {
        return find(parent, type, each -> true);
    }

    /** The first component of the given type below parent that passes the test, depth first. */
    static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> test)
    {
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    static JButton button(jIproxyClient client, String text)
    {
        return button(client.buttonPanel, text);
    }

    /** The first button below parent with the given text. */
    static JButton button(Container parent, String text)
    {
        return find(parent, JButton.class, each -> text.equals(each.getText()));
    }

    /** Clicks later on the event thread, since a click may open a modal dialog. */
    static void click(final JButton button)
    {
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for a showing window of the given type whose title is the given text (any title if null). */
    static <T extends Window> T window(Class<T> type, String title) throws Exception
    {
        final Object[] found = new Object[1];
        waitFor(20000, () -> {
            for (Window window : Window.getWindows())
                if (type.isInstance(window) && window.isShowing()
                    && (title == null || title.equals(((java.awt.Dialog) window).getTitle()))) found[0] = window;
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError("no window " + title);
        return type.cast(found[0]);
    }

    /** Waits up to the given time for the condition. */
    static boolean waitFor(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) return true;
            Thread.sleep(100);
        }
        return condition.call();
    }

    /** The main table of the window. */
    static JTable table(jIproxyClient client)
    {
        return find(client.listPanel, JTable.class);
    }

    /** Waits for the scan that replaces the given table. */
    static boolean rescanned(jIproxyClient client, JTable before) throws Exception
    {
        return waitFor(30000, () -> {
            JTable now = table(client);
            return now != null && now != before;
        });
    }

    /** The shown row whose MAC column is the given text, -1 if none. */
    static int rowOf(JTable table, String mac)
    {
        for (int row = 0; row < table.getRowCount(); row++)
            if ((" " + mac).equals(table.getValueAt(row, 1))) return row;
        return -1;
    }

    static void select(final JTable table, final int row) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(row, row));
    }

    /** A record file with the given tab-separated fields. */
    static String record(String... fields) throws Exception
    {
        File file = File.createTempFile("device", ".rec");
        file.deleteOnExit();
        Files.write(file.toPath(), String.join("\t", fields).getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** The device stand-in, stubs/DeviceStub.java, run as the README starts it. */
    static class Stub
    {
        final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
        private final Process process;

        Stub(String... recordFiles) throws Exception
        {
            List<String> command = new ArrayList<String>();
            command.add(System.getProperty("java.home") + "/bin/java");
            command.add("stubs/DeviceStub.java");
            Collections.addAll(command, recordFiles);
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null; ) lines.add(line);
                } catch (Exception e) {
                    lines.add(e.toString());
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (!waitFor(20000, () -> lines.size() >= recordFiles.length))
                throw new IllegalStateException("the stand-in did not start: " + lines);
        }

        /** The lines printed after the start, one per request received. */
        List<String> requests()
        {
            synchronized (lines) {
                List<String> requests = new ArrayList<String>();
                for (String line : lines)
                    if (!line.contains(" listening on ") && !line.contains(" answers discovery only")) requests.add(line);
                return requests;
            }
        }

        void stop() throws Exception
        {
            process.destroy();
            process.waitFor();
        }
    }
}
