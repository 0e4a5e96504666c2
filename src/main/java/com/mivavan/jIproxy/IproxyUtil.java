package com.mivavan.jIproxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ResourceBundle;

/**
 * Platform and resource helpers.
 */
class IproxyUtil
{
    static boolean isWindowsPlatform()
    {
        return System.getProperty("os.name", "").startsWith("Windows");
    }

    /**
     * The local file path of the page that the bundle key names, relative to jIproxyClient as the
     * window loads it. A page inside the jar is first copied to a temporary file.
     */
    static String getPath(String key)
    {
        String name = ResourceBundle.getBundle("com/mivavan/jIproxy/localBundle").getString(key);
        URL url = jIproxyClient.class.getResource(name);
        try {
            if ("file".equals(url.getProtocol())) return new File(url.toURI()).getPath();
            File file = File.createTempFile("help", name.substring(name.lastIndexOf('.')));
            file.deleteOnExit();
            try (InputStream in = url.openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file.getPath();
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot make a file of " + url, e);
        }
    }
}
