/*
 * Starts the client with no device answering and checks the first scan's result: the no-device
 * help page in the list panel, only Rescan enabled, and a 15-second rescan interval. It then waits
 * for a later scan to replace that page.
 */
package com.mivavan.jIproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;

import org.junit.After;
import org.junit.Test;

public class StartTest
{
    /**
     * Kept in a field so tearDown can stop the rescan timers and close the window even when an
     * assertion fails.
     */
    private jIproxyClient client;

    @After
    public void tearDown() throws Exception
    {
        TestSupport.close(client);
    }

    @Test
    public void withNoDeviceTheFirstScanShowsTheHelpPageAndScansAgainIn15Seconds() throws Exception
    {
        client = TestSupport.startClient();

        final JEditorPane page = TestSupport.find(client.listPanel, JEditorPane.class);
        assertTrue(page.getPage().toString().endsWith("/com/mivavan/jIproxy/noDevice.html"));
        assertFalse(TestSupport.button(client, "Setup").isEnabled());
        assertFalse(TestSupport.button(client, "Locate").isEnabled());
        assertFalse(TestSupport.button(client, "Format").isEnabled());
        assertTrue(TestSupport.button(client, "Rescan").isEnabled());
        assertEquals(15 * 1000, jIproxyClient.seconds);

        assertTrue("no second scan", TestSupport.waitFor(30000, () -> {
            JEditorPane now = TestSupport.find(client.listPanel, JEditorPane.class);
            return now != null && now != page;
        }));
    }
}
