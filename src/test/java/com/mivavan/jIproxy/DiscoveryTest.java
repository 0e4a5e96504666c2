/*
 * Starts one client against a TestSupport.Stub that answers discovery with four records for three
 * MAC strings, then checks the table it builds, what choosing a row sets, header sorting and
 * Rescan. One stub and one client are shared by every test, made in start and closed in stop, so a
 * test can see what others left: a reversed sort, a moved selection or a rebuilt table. Rows are
 * therefore found by MAC string through TestSupport.rowOf and never by position.
 */
package com.mivavan.jIproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Discovery and the table jobs, against the stand-in with the two example devices (the first one
 * announced twice) and a third one whose parts are failing.
 */
public class DiscoveryTest
{
    private static TestSupport.Stub stub;
    private static jIproxyClient client;

    @BeforeClass
    public static void start() throws Exception
    {
        // The third record is built inline: MAC string, host name, address, then one
        // kind!!index!!state!!descr=... line per part, with parts in dead, fail and warn states so
        // that the health cells can be checked against mixed states.
        String failing = TestSupport.record("00:0d:a2:07:08:09", "nas3", "127.0.0.3",
            "model!!0!!mode=home!!descr=Home 2\n"
            + "disk!!1!!ok!!descr=Channel 1: 500 GB\n"
            + "disk!!2!!dead!!descr=Channel 2: failed\n"
            + "volume!!C!!dead!!descr=Volume C: degraded\n"
            + "volume!!D!!ok!!descr=Volume D\n"
            + "fan!!1!!fail!!descr=0 RPM!!type=CPU\n"
            + "temp!!1!!warn!!descr=61C\n"
            + "temp!!2!!ok!!descr=40C\n"
            + "ups!!1!!fail!!descr=On battery\n"
            + "psu!!1!!fail!!descr=PSU 1 failed",
            "firmware=4.1.7,2010-12-01", "", "0", "0");
        // The first record is passed twice; the first test expects three rows, so a repeated
        // announcement of the same MAC must not add a row.
        stub = new TestSupport.Stub("stubs/nas1-configured.rec", "stubs/nas2-awaiting-setup.rec",
                                    "stubs/nas1-configured.rec", failing);
        client = TestSupport.startClient();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        TestSupport.close(client);
        stub.stop();
    }

    @Test
    public void eachDeviceShowsOnceWithItsHealthCells() throws Exception
    {
        final JTable table = TestSupport.table(client);
        assertEquals(3, table.getRowCount());
        // The view shows twelve columns while the model behind it is read up to index 23 through
        // getModel, whose getValueAt passes any column through.
        assertEquals("temperature and PSU columns are shown", 12, table.getColumnCount());
        assertEquals(90 * 1000, jIproxyClient.seconds);

        final int nas1 = TestSupport.rowOf(table, "00:0d:a2:01:02:03");
        assertEquals(" Pro Business 4", table.getValueAt(nas1, 2));
        assertEquals(" nas1", table.getValueAt(nas1, 3));
        assertEquals(" 127.0.0.1", table.getValueAt(nas1, 4));
        assertEquals(" 4.2.15", table.getValueAt(nas1, 11));
        assertSame(client.ok, table.getValueAt(nas1, 0));
        assertSame(client.ok, table.getValueAt(nas1, 5));
        assertSame(client.not_present, table.getValueAt(nas1, 7));
        assertSame(client.ok, table.getValueAt(nas1, 8));
        assertSame(client.ok, table.getValueAt(nas1, 9));
        assertSame(client.ok, table.getValueAt(nas1, 10));
        // Column 13 is an int grid; its entries 2 and 3 are expected to match channelNum and
        // diskNumber once the row is chosen, as the sort test checks.
        assertArrayEquals(new int[] {1, 4, 4, 4}, (int[]) table.getModel().getValueAt(nas1, 13));
        // Each fan or temperature part adds one piece with its own separator, so a summary ends
        // with "; " or two spaces even for a single part.
        assertEquals("Fan SYS: 1850 RPM; ", table.getModel().getValueAt(nas1, 15));
        assertEquals("Temp 1: 38C/100F  ", table.getModel().getValueAt(nas1, 16));
        // The renderer is prepared on the event thread, and the tooltip comes back through a
        // one-element array that the lambda can write to.
        final String[] upsTip = new String[1];
        SwingUtilities.invokeAndWait(() -> upsTip[0] =
            ((JComponent) table.prepareRenderer(table.getCellRenderer(nas1, 7), nas1, 7)).getToolTipText());
        assertEquals(" Not present", upsTip[0]);

        int nas2 = TestSupport.rowOf(table, "00:0d:a2:04:05:06");
        assertSame(client.booting, table.getValueAt(nas2, 0));
        assertEquals("Waiting for setup: click Setup", table.getValueAt(nas2, 11));
        // For this device the grid ends 6, 6, matching the diskNumber of 6 that choosing its row
        // gives below.
        assertArrayEquals(new int[] {2, 3, 6, 6}, (int[]) table.getModel().getValueAt(nas2, 13));
        assertEquals("1", table.getModel().getValueAt(nas2, 23));

        int nas3 = TestSupport.rowOf(table, "00:0d:a2:07:08:09");
        assertSame(client.warn, table.getValueAt(nas3, 0));
        // Volume C is dead and Volume D is ok; the cell is expected to stay warn, so the later ok
        // does not lower it.
        assertSame("a dead volume latches warn", client.warn, table.getValueAt(nas3, 5));
        assertEquals("<html> Volume C: degraded<br> Volume D<br></html>", table.getModel().getValueAt(nas3, 12));
        // The failing UPS line shows dead here, while the failing fan and power supply lines show
        // warn.
        assertSame(client.dead, table.getValueAt(nas3, 7));
        assertSame(client.warn, table.getValueAt(nas3, 8));
        assertEquals("Fan CPU: 0 RPM; ", table.getModel().getValueAt(nas3, 15));
        // Temp 1 is warn and Temp 2 ok; the cell is expected to keep warn.
        assertSame("a later ok temperature stays warn", client.warn, table.getValueAt(nas3, 9));
        assertEquals("Temp 1: 61C  Temp 2: 40C  ", table.getModel().getValueAt(nas3, 16));
        assertSame(client.warn, table.getValueAt(nas3, 10));
        assertEquals(" PSU 1 failed;", table.getModel().getValueAt(nas3, 17));
    }

    @Test
    public void choosingARowSetsTheSelectedDeviceAndTheButtons() throws Exception
    {
        JTable table = TestSupport.table(client);
        int last = table.getRowCount() - 1;
        assertEquals("the last row starts selected", last, table.getSelectedRow());

        // Choosing a row is expected to copy its address, host name and setup state into static
        // fields of jIproxyClient, and to enable or disable Setup and Format.
        TestSupport.select(table, TestSupport.rowOf(table, "00:0d:a2:04:05:06"));
        // The static address has no leading space, while the table cell in column 4 starts with
        // one, as the sort test shows.
        assertEquals("127.0.0.2", jIproxyClient.ipaddress);
        assertEquals(" nas2", jIproxyClient.hostname);
        assertTrue(TestSupport.button(client, "Setup").isEnabled());
        assertFalse(TestSupport.button(client, "Format").isEnabled());
        assertTrue(jIproxyClient.factory);
        assertEquals(6, jIproxyClient.diskNumber);

        TestSupport.select(table, TestSupport.rowOf(table, "00:0d:a2:01:02:03"));
        assertEquals("127.0.0.1", jIproxyClient.ipaddress);
        assertTrue(TestSupport.button(client, "Setup").isEnabled());
        assertFalse(TestSupport.button(client, "Format").isEnabled());
        assertFalse(jIproxyClient.factory);
        // The channelNum of 4 matches entry 2 of this row's grid {1, 4, 4, 4}.
        assertEquals("x86", jIproxyClient.CPU_ARCH);
        assertEquals(4, jIproxyClient.channelNum);
    }

    @Test
    public void aClickOnAHeaderSortsTheRowsAndASecondReversesThem() throws Exception
    {
        JTable table = TestSupport.table(client);
        // Column 3 holds host names; the sort compares the text ignoring case, so " nas1" comes
        // before " nas3", and a second click on the same column reverses that.
        clickHeader(table, 3);
        assertEquals(" nas1", table.getValueAt(0, 3));
        assertEquals(" nas3", table.getValueAt(2, 3));
        clickHeader(table, 3);
        assertEquals(" nas3", table.getValueAt(0, 3));
        assertEquals(" nas1", table.getValueAt(2, 3));

        // After both sorts, the selected view row must still describe the device held in the
        // static fields, so the selection follows the device and not its view index.
        int selected = table.getSelectedRow();
        assertEquals(table.getValueAt(selected, 3), jIproxyClient.hostname);
        assertEquals(table.getValueAt(selected, 4), " " + jIproxyClient.ipaddress);
        int[] grid = (int[]) table.getModel().getValueAt(selected, 13);
        assertEquals(grid[2], jIproxyClient.channelNum);
        assertEquals(grid[3], jIproxyClient.diskNumber);
    }

    @Test
    public void rescanBuildsTheTableAgain() throws Exception
    {
        final JTable before = TestSupport.table(client);
        TestSupport.click(TestSupport.button(client, "Rescan"));
        // TestSupport.rescanned compares against the table from before the click, and the new
        // table is again expected to hold three rows.
        assertTrue(TestSupport.rescanned(client, before));
        assertEquals(3, TestSupport.table(client).getRowCount());
    }

    private static void clickHeader(JTable table, int column) throws Exception
    {
        // Before layout the header has no usable column rectangles, so the window is validated
        // first; the MOUSE_CLICKED event two pixels inside the column then reaches the listener
        // TableSorter added, all on the event thread.
        final JTableHeader header = table.getTableHeader();
        SwingUtilities.invokeAndWait(() -> {
            SwingUtilities.getWindowAncestor(header).validate();
            Rectangle cell = header.getHeaderRect(column);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false));
        });
    }
}
