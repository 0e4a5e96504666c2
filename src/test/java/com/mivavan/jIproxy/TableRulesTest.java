/*
 * Starts the device stub once with twelve records, then starts the client and reads its table by
 * model column for each device, found by its MAC text. Each record pairs the shared model and disk
 * lines with one twist, such as a disk or volume state, a fan or UPS failure, a boot stage or an
 * empty component list, so each device checks one rule.
 */
package com.mivavan.jIproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the table rests on, over one scan of twelve devices that report no temperature and
 * no power supply: health and icons per component, disk grid shapes, version or boot text, and
 * the button states per row.
 */
public class TableRulesTest
{
    /**
     * Shared by all tests: one stub process, one client and its table, set up in start and torn
     * down in stop.
     */
    private static TestSupport.Stub stub;
    private static jIproxyClient client;
    private static JTable table;

    private static final String MODEL = "model!!0!!mode=pro!!descr=Pro!!arch=x86!!jbod=0\n";
    private static final String VERSION = "firmware=4.2.15,2011-03-04";

    /**
     * Builds one disk line per state, numbered from 1 and described as "Channel n", so disks("ok",
     * "dead") gives channels 1 and 2.
     */
    private static String disks(String... states)
    {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < states.length; i++)
            lines.append("disk!!").append(i + 1).append("!!").append(states[i]).append("!!descr=Channel ").append(i + 1).append('\n');
        return lines.toString();
    }

    /**
     * Device n gets MAC "mac" + n and address 127.0.0.(n + 1), so each record binds its own
     * loopback address; the unused field is empty and the extra-options flag is 0.
     */
    private static String device(int n, String host, String components, String version, String booting) throws Exception
    {
        return TestSupport.record("mac" + n, host, "127.0.0." + (n + 1), components, version, "", booting, "0");
    }

    @BeforeClass
    public static void start() throws Exception
    {
        String okVolume = "volume!!C!!ok!!descr=Volume C\n";
        // Device 1's third channel description gains "2 ATA errors", device 8 lists no components
        // at all, and devices 6, 7 and 11 set the booting flag with a boot state in place of a
        // version.
        stub = new TestSupport.Stub(
            device(0, "r0", MODEL + disks("ok", "spare_inactive") + okVolume + "fan!!1!!ok!!descr=fan\nups!!1!!ok!!descr=ups", VERSION, "0"),
            device(1, "r1", MODEL + disks("ok", "ok", "ok", "not_present").replace("descr=Channel 3", "descr=Channel 3: 2 ATA errors") + okVolume, "4.2.15", "0"),
            device(2, "r2", MODEL + disks("ok", "ok", "resync", "ok", "ok", "ok") + "volume!!C!!warn!!descr=C\nvolume!!D!!ok!!descr=D", VERSION, "0"),
            device(3, "r3", MODEL + disks("ok", "ok", "dead", "ok", "ok", "ok", "ok", "not_present") + okVolume, VERSION, "0"),
            device(4, "r4", MODEL + disks("ok", "ok", "ok", "ok", "ok", "ok", "ok", "ok", "ok", "ok", "ok", "ok") + okVolume, VERSION, "0"),
            device(5, "r5", MODEL + disks("ok", "ok", "ok") + okVolume, VERSION, "0"),
            device(6, "r6", MODEL + disks("ok", "ok"), "FAILURE_USED_DISKS", "1"),
            device(7, "r7", MODEL + disks("ok", "ok") + "boot!!VOLUME_CREATE!!35%", "VOLUME_CREATE", "1"),
            device(8, "r8", "none", VERSION, "0"),
            device(9, "r9", MODEL + disks("ok", "ok") + "volume!!C!!life_support!!descr=C\nfan!!1!!fail!!descr=fan", VERSION, "0"),
            device(10, "r10", MODEL + disks("ok", "ok") + okVolume + "ups!!1!!fail!!descr=on battery", VERSION, "0"),
            device(11, "r11.office.lan", MODEL + disks("ok", "ok"), "CLICK_SETUP", "1"));
        // The stub constructor has already waited for one start line per record, so the first
        // scan, which main finishes before returning, sees all twelve devices.
        client = TestSupport.startClient();
        table = TestSupport.table(client);
    }

    @AfterClass
    public static void stop() throws Exception
    {
        TestSupport.close(client);
        stub.stop();
    }

    private static Object cell(int n, int column)
    {
        return table.getModel().getValueAt(TestSupport.rowOf(table, "mac" + n), column);
    }

    private static Object disk(int n, int index)
    {
        // Column 6 holds the disk list in channel order, so index 2 is the third channel.
        return ((jIproxyClient.diskInfo) ((Vector<?>) cell(n, 6)).get(index)).m_status;
    }

    @Test
    public void tenOrMoreDevicesRescanEveryThreeMinutesWithoutTemperatureAndPowerColumns()
    {
        assertEquals(12, table.getRowCount());
        // Twelve devices give a three-minute rescan interval, against 15 seconds with none.
        assertEquals(3 * 60 * 1000, jIproxyClient.seconds);
        assertEquals(10, table.getColumnCount());
    }

    @Test
    public void healthAndIconsFollowEachComponentsStatus()
    {
        assertSame("spare_inactive leaves the device healthy", client.ok, cell(0, 0));
        assertSame(client.spare_inactive, disk(0, 1));
        assertSame(client.ok, cell(0, 7));
        assertSame("ATA errors show warn but leave the device healthy", client.ok, cell(1, 0));
        assertSame(client.warn, disk(1, 2));
        assertSame(client.warn, cell(2, 0));
        assertSame("a warn volume latches", client.warn, cell(2, 5));
        assertSame(client.warn, cell(3, 0));
        assertSame(client.dead, disk(3, 2));
        assertSame(client.booting, cell(6, 0));
        assertSame("a volume being created resyncs", client.resync, cell(7, 5));
        // Device 8 reported "none" instead of component lines, so every component column shows
        // not_present while its health stays ok.
        for (int column = 5; column <= 10; column++)
            assertSame("short status text: column " + column, client.not_present, cell(8, column));
        assertSame(client.ok, cell(8, 0));
        assertSame(client.life_support, cell(9, 5));
        assertSame(client.warn, cell(9, 8));
        assertSame(client.warn, cell(9, 0));
        assertSame("a failed UPS leaves the device healthy", client.ok, cell(10, 0));
        assertSame(client.dead, cell(10, 7));
    }

    @Test
    public void diskGridShapeFollowsTheChannelCount()
    {
        // In every case the third entry equals the channel count and the fourth leaves out
        // not_present channels (eight channels with one absent give 8 and 7); the first two
        // multiply to at least the count, so three channels still get 1 and 4.
        assertArrayEquals(new int[] {1, 2, 2, 2}, (int[]) cell(0, 13));
        assertArrayEquals(new int[] {1, 4, 4, 3}, (int[]) cell(1, 13));
        assertArrayEquals(new int[] {2, 3, 6, 6}, (int[]) cell(2, 13));
        assertArrayEquals(new int[] {2, 4, 8, 7}, (int[]) cell(3, 13));
        assertArrayEquals(new int[] {3, 4, 12, 12}, (int[]) cell(4, 13));
        assertArrayEquals(new int[] {1, 4, 3, 3}, (int[]) cell(5, 13));
    }

    @Test
    public void versionOrBootText()
    {
        // The version shown is the text between "firmware=" and the comma, with a leading space; a
        // bare version string shows as dashes instead.
        assertEquals(" 4.2.15", cell(0, 11));
        assertEquals("    --", cell(1, 11));
        assertEquals("Disks hold old data: click Format", cell(6, 11));
        assertEquals(" VOLUME_CREATE, 35%", cell(7, 11));
        // The host column keeps only the name before the first dot.
        assertEquals(" r11", cell(11, 3));
    }

    @Test
    public void buttonsFollowTheSelectedRow() throws Exception
    {
        // r11 is the last row: a device waiting for setup starts with Format disabled.
        assertEquals(table.getRowCount() - 1, table.getSelectedRow());
        assertButtons(true, false);
        // Each entry is a device number, then whether Setup and Format should be enabled (1) or
        // disabled (0).
        int[][] expected = {{0, 1, 0}, {1, 0, 0}, {6, 0, 1}, {7, 0, 0}, {11, 1, 0}};
        for (int[] row : expected) {
            TestSupport.select(table, TestSupport.rowOf(table, "mac" + row[0]));
            assertButtons(row[1] == 1, row[2] == 1);
        }
    }

    private static void assertButtons(boolean setup, boolean format)
    {
        assertEquals(setup, TestSupport.button(client, "Setup").isEnabled());
        assertEquals(format, TestSupport.button(client, "Format").isEnabled());
    }
}
