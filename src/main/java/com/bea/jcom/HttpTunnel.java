package com.bea.jcom;

import java.net.URL;

/**
 * A simple class used to configure a HTTP Tunnel.
 * <p/>basic usage:
 * <pre>
 * HttpTunnel.over(theURL);
 * </pre>
 */
public class HttpTunnel {

    /**
     * One static URL shared by every caller; the last call to over wins.
     */
    private static URL url;

    static URL getUrl() {
        return url;
    }

    /**
     * Sets the tunnel URL for the whole JVM; null is stored as given.
     */
    public static void over(URL theurl) {
        url = theurl;
    }

}
