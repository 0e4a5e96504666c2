package com.mivavan.jIproxy;

import java.io.IOException;

/**
 * Hands a URL or a share path to the platform's opener, which shows it in the browser or the file
 * manager.
 */
class BrowserLauncher
{
    static void openURL(String url) throws IOException
    {
        String[] command;
        if (IproxyUtil.isWindowsPlatform())
            command = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
        else if (System.getProperty("os.name", "").startsWith("Mac"))
            command = new String[] {"open", url};
        else
            command = new String[] {"xdg-open", url};
        Runtime.getRuntime().exec(command);
    }
}
