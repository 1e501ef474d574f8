package no.evralia.cardboard.utils;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Writes the JavaScript console of a WebView to the app's log.
 */
public class ConsoleWebChromeClient extends WebChromeClient {
    private final ParkoLog logger = new ParkoLog();

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        logger.d(consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + " " + consoleMessage.message());
        return true;
    }
}
