/*
 * Builds the setup dialog directly for each combination of CPU_ARCH, disk count, JBOD and
 * moreOptions, and compares its RAID-level list; it then selects items and reads the RAIDLEVEL
 * line that each choice stores. raidLevels sets all the static and instance settings first and
 * then makes a fresh dialog, disposing the old one, so each list reflects only the settings given.
 */
package com.mivavan.jIproxy;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The setup dialog's RAID-level list, by arch, disk count, JBOD and extra options, and the
 * RAIDLEVEL code each choice gives.
 */
public class SetupDialogTest
{
    private jIproxyClient client;
    private jIproxyClient.FactoryFrame dialog;

    @Before
    public void setUp()
    {
        client = new jIproxyClient();
    }

    @After
    public void tearDown()
    {
        if (dialog != null) dialog.dispose();
        client.dispose();
    }

    private JComboBox<?> raidLevels(String arch, int disks, boolean jbod, boolean moreOptions)
    {
        jIproxyClient.CPU_ARCH = arch;
        jIproxyClient.diskNumber = disks;
        // channelNum is set equal to diskNumber so that both disk counts agree for each case.
        jIproxyClient.channelNum = disks;
        client.JBOD = jbod;
        client.moreOptions = moreOptions;
        if (dialog != null) dialog.dispose();
        dialog = client.new FactoryFrame(client, true);
        // The RAID-level combo is picked out by its first item, "auto".
        return TestSupport.find(dialog, JComboBox.class, each -> "auto".equals(each.getItemAt(0)));
    }

    private String levels(String arch, int disks, boolean jbod, boolean moreOptions)
    {
        JComboBox<?> list = raidLevels(arch, disks, jbod, moreOptions);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getItemCount(); i++) items.add(list.getItemAt(i));
        return items.toString();
    }

    @Test
    public void raidLevelListFollowsArchDisksJbodAndExtraOptions()
    {
        // For x86 without JBOD, 2 disks give 0 and 1, 4 add 5, and 5 add 6; with extra options, 10
        // appears at 4, 6 and 8 disks but not at 5, and None is always added.
        assertEquals("[auto, 0, 1]", levels("x86", 2, false, false));
        assertEquals("[auto, 0, 1, 5]", levels("x86", 4, false, false));
        assertEquals("[auto, 0, 1, 5, 6]", levels("x86", 5, false, false));
        assertEquals("[auto, 0, 1, 5, 10, None]", levels("x86", 4, false, true));
        assertEquals("[auto, 0, 1, 5, 6, 10, None]", levels("x86", 6, false, true));
        assertEquals("[auto, 0, 1, 5, 6, None]", levels("x86", 5, false, true));
        assertEquals("x86 with JBOD lists as other archs", "[auto, 0, 1, 5, 10, JBOD, None]", levels("x86", 4, true, true));
        assertEquals("[auto, 0, 1, 5, 6, 10, None]", levels("x86", 8, false, true));
        // ppc adds JBOD to the x86 list; arm1 at 2 disks gets None but no JBOD, and at 5 disks
        // gets JBOD but neither 6 nor None.
        assertEquals("[auto, 0, 1, 5, 6, 10, JBOD, None]", levels("ppc", 8, false, true));
        assertEquals("[auto, 0, 1, 5, 6, JBOD, None]", levels("ppc", 5, false, true));
        assertEquals("[auto, 0, 1, None]", levels("arm1", 2, false, true));
        assertEquals("[auto, 0, 1, 5, JBOD]", levels("arm1", 5, false, true));
        assertEquals("nsp ignores extra options", "[auto, 0, 1, 5]", levels("nsp", 4, false, true));
    }

    @Test
    public void eachChoiceGivesItsRaidLevelCode()
    {
        JComboBox<?> list = raidLevels("ppc", 8, false, true);
        String[][] codes = {{"auto", "-1"}, {"None", "-255"}, {"JBOD", "-99"}, {"5", "5"}, {"10", "10"}};
        for (String[] code : codes) {
            // setSelectedItem updates the static RAIDLEVEL at once: auto gives -1, None -255 and
            // JBOD -99, while a numeric level gives itself, each as one "RAIDLEVEL=...\n" line.
            list.setSelectedItem(code[0]);
            assertEquals(code[0], "RAIDLEVEL=" + code[1] + "\n", jIproxyClient.RAIDLEVEL);
        }
    }
}
