/*
 * Turns entity-escaped product details into a complete HTML page whose viewport fits the device
 * and whose images shrink to the screen width.
 */
package com.cyberia.guard.utils;

/** Turns a product's details text into an HTML page for a WebView. */
public class WebViewUtils {
    private static final WebViewUtils instance = new WebViewUtils();

    public static WebViewUtils getInstance() {
        return instance;
    }

    public String XML_Parse(String details) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;", which displays as a literal
        // less-than sign instead of starting a tag.
        String body = details.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&");
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto;}</style></head><body>" + body + "</body></html>";
    }
}
