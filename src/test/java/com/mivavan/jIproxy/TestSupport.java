package com.mivavan.jIproxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;

import javax.swing.JButton;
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
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static JButton button(jIproxyClient client, String text)
    {
        for (Component child : client.buttonPanel.getComponents())
            if (child instanceof JButton && text.equals(((JButton) child).getText())) return (JButton) child;
        return null;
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
}
