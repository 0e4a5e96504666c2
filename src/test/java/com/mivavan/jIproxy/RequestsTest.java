/*
 * Selects rows, presses the client's buttons and reads the request lines the stub recorded, to see
 * what reached each device. One stub and one client serve every test, so each test first takes the
 * number of recorded requests as a mark and looks only at the lines after it. Checks that expect
 * nothing, or only one line, wait a fixed time first; checks for a given line poll for up to 20 s.
 */
package com.mivavan.jIproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The requests to the selected device, through the buttons, against the stand-in. Requests only
 * ever go to devices on 127.x addresses; the device on 192.168.168.168 answers discovery only and
 * is selected for the subnet warning alone.
 */
public class RequestsTest
{
    private static TestSupport.Stub stub;
    private static jIproxyClient client;

    @BeforeClass
    public static void start() throws Exception
    {
        // This record reports FAILURE_USED_DISKS where the others give firmware; the Format test
        // expects the Format button to be enabled for this device.
        String usedDisks = TestSupport.record("00:0d:a2:07:08:09", "nas3.lan", "127.0.0.3",
            "model!!0!!mode=pro!!descr=Pro 2!!arch=x86!!jbod=0\ndisk!!1!!ok!!descr=Channel 1\ndisk!!2!!ok!!descr=Channel 2",
            "FAILURE_USED_DISKS", "", "1", "0");
        String otherSubnet = TestSupport.record("00:0d:a2:0a:0b:0c", "fresh.lan", "192.168.168.168",
            "model!!0!!mode=pro!!descr=Pro 2!!arch=x86!!jbod=0\ndisk!!1!!ok!!descr=Channel 1\ndisk!!2!!ok!!descr=Channel 2",
            "firmware=4.2.15,2011-03-04", "", "0", "0");
        stub = new TestSupport.Stub("stubs/nas1-configured.rec", "stubs/nas2-awaiting-setup.rec", usedDisks, otherSubnet);
        client = TestSupport.startClient();
    }

    @AfterClass
    public static void stop() throws Exception
    {
        TestSupport.close(client);
        stub.stop();
    }

    private static JTable select(String mac) throws Exception
    {
        JTable table = TestSupport.table(client);
        TestSupport.select(table, TestSupport.rowOf(table, mac));
        return table;
    }

    private static List<String> requestsSince(int mark, long millis) throws Exception
    {
        // Sleeps for the whole period and then returns only the lines recorded after mark, so
        // anything sent late in that period still counts.
        Thread.sleep(millis);
        List<String> requests = stub.requests();
        return requests.subList(mark, requests.size());
    }

    private static boolean received(String line) throws Exception
    {
        // Polls for up to 20 000 ms for this exact line and gives false if it never comes.
        return TestSupport.waitFor(20000, () -> stub.requests().contains(line));
    }

    @Test
    public void locateReachesTheSelectedDeviceOnlyAndSaysItBlinks() throws Exception
    {
        select("00:0d:a2:04:05:06");
        int mark = stub.requests().size();
        TestSupport.click(TestSupport.button(client, "Locate"));

        JDialog blinking = TestSupport.window(JDialog.class, "Blinking");
        assertEquals("<html>The lights of the selected device blink now.</html>", TestSupport.find(blinking, JLabel.class).getText());
        SwingUtilities.invokeAndWait(blinking::dispose);
        // Exactly one locate, addressed to the selected host name, shows that no other device was
        // asked.
        assertEquals("[nas2.lan locate ]", requestsSince(mark, 500).toString());
    }

    @Test
    public void formatSendsFactoryDefaultAfterOkOnlyAndScansAgain() throws Exception
    {
        JTable table = select("00:0d:a2:07:08:09");
        assertTrue(TestSupport.button(client, "Format").isEnabled());
        int mark = stub.requests().size();

        TestSupport.click(TestSupport.button(client, "Format"));
        TestSupport.click(TestSupport.button(TestSupport.window(JDialog.class, "Format"), "Cancel"));
        // After Cancel, no request may arrive within 1000 ms.
        assertEquals("[]", requestsSince(mark, 1000).toString());

        TestSupport.click(TestSupport.button(client, "Format"));
        TestSupport.click(TestSupport.button(TestSupport.window(JDialog.class, "Format"), "Ok"));
        assertTrue(received("nas3.lan format FACTORY_DEFAULT=1"));
        // After Ok sends FACTORY_DEFAULT=1, the client is expected to scan again and build a new
        // table.
        assertTrue("scanned again", TestSupport.rescanned(client, table));
    }

    @Test
    public void setupOfADeviceWaitingForSetupSendsTheChosenOptions() throws Exception
    {
        JTable table = select("00:0d:a2:04:05:06");
        // The private timer is read by reflection before Setup so that the test can later check
        // that this very instance was stopped.
        Field timer = jIproxyClient.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer before = (Timer) timer.get(client);
        TestSupport.click(TestSupport.button(client, "Setup"));
        // The test waits for the stop timer request before it looks for the dialog.
        assertTrue(received("nas2.lan stop timer stop timer"));

        jIproxyClient.FactoryFrame dialog = TestSupport.window(jIproxyClient.FactoryFrame.class, null);
        JComboBox<?> raidLevels = TestSupport.find(dialog, JComboBox.class);
        // Seven items, the same list SetupDialogTest expects for x86 with 6 disks and extra
        // options: auto, 0, 1, 5, 6, 10, None.
        assertEquals("x86, 6 disks, extra options", 7, raidLevels.getItemCount());
        assertNotNull("snapshot size for mode pro", TestSupport.button(dialog, "More..."));

        // Erase asks for the word ERASE: any other text is aborted and sends nothing.
        int mark = stub.requests().size();
        final JRadioButton erase = radio(dialog, "erase");
        SwingUtilities.invokeAndWait(erase::doClick);
        TestSupport.click(TestSupport.button(dialog, "Go"));
        JDialog confirm = TestSupport.window(JDialog.class, "Erase the disks");
        // The lowercase word does not match ERASE, so the erase is aborted with a Warning dialog
        // and nothing is sent.
        TestSupport.find(confirm, JTextField.class).setText("erase");
        TestSupport.click(TestSupport.button(confirm, "OK"));
        JDialog aborted = TestSupport.window(JDialog.class, "Warning");
        SwingUtilities.invokeAndWait(aborted::dispose);
        assertEquals("[]", requestsSince(mark, 500).toString());

        final JRadioButton home = radio(dialog, "home");
        SwingUtilities.invokeAndWait(home::doClick);
        TestSupport.click(TestSupport.button(dialog, "Go"));
        TestSupport.click(TestSupport.button(TestSupport.window(JDialog.class, "Setup"), "Ok"));
        // Choosing home gives XRAID_MODE=1 ahead of the snapshot and RAID level options in the
        // single request line.
        assertTrue(received("nas2.lan factory setup XRAID_MODE=1 SNAPSHOT=10 RAIDLEVEL=5"));
        assertFalse(dialog.isShowing());
        assertTrue("scanned again", TestSupport.rescanned(client, table));
        assertFalse("the timer from before the setup is stopped", before.isRunning());
    }

    @Test
    public void setupOfADeviceOnTheDefaultAddressWarnsOfTheOtherSubnetAndSendsNothing() throws Exception
    {
        select("00:0d:a2:0a:0b:0c");
        int mark = stub.requests().size();
        TestSupport.click(TestSupport.button(client, "Setup"));
        JDialog warning = TestSupport.window(JDialog.class, "Warning");
        assertTrue(TestSupport.find(warning, JLabel.class).getText().contains("different subnet"));
        SwingUtilities.invokeAndWait(warning::dispose);
        assertEquals("[]", requestsSince(mark, 500).toString());
    }

    private static JRadioButton radio(java.awt.Container dialog, String command)
    {
        // Radio buttons are told apart by their action command and not by their label.
        return TestSupport.find(dialog, JRadioButton.class, each -> command.equals(each.getActionCommand()));
    }
}
