/*
 * Starts a fresh stub and client for a single device record and checks the cells that fall back
 * when parts are missing, the column count, and that the whole table paints. tearDown closes the
 * client and stops the stub only if it was made, so a failure while building it still cleans up.
 */
package com.mivavan.jIproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * A device whose model line has no description, and that reports a power supply but no
 * temperature.
 */
public class PartialReportTest
{
    private TestSupport.Stub stub;
    private jIproxyClient client;

    @After
    public void tearDown() throws Exception
    {
        TestSupport.close(client);
        if (stub != null) stub.stop();
    }

    @Test
    public void theDeviceIsShownWholeAndTheTablePaints() throws Exception
    {
        stub = new TestSupport.Stub(TestSupport.record("mac0", "short", "127.0.0.1",
            "model!!0!!mode=pro\ndisk!!1!!ok!!descr=Channel 1\ndisk!!2!!ok!!descr=Channel 2\npsu!!1!!ok!!descr=PSU 1",
            "firmware=4.2.15,2011-03-04", "", "0", "0"));
        client = TestSupport.startClient();

        final JTable table = TestSupport.table(client);
        // The model line has no descr=, so the model column is expected to show "--".
        assertEquals("--", table.getValueAt(0, 2));
        assertSame(client.ok, table.getValueAt(0, 0));
        // Column 6 holds a Vector with one entry per disk line, two here.
        assertEquals(2, ((java.util.Vector<?>) table.getValueAt(0, 6)).size());
        assertEquals("-1", table.getModel().getValueAt(0, 21));
        assertEquals("the temperature column stays beside the power supply's", 12, table.getColumnCount());
        // Validating lays out the window so that the table has a size; painting into an image of
        // that size runs every cell renderer, and the test fails if one throws.
        SwingUtilities.invokeAndWait(client::validate);
        final BufferedImage image = new BufferedImage(table.getWidth(), table.getHeight(), BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> table.paint(image.getGraphics()));
    }
}
