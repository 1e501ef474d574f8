// Stand-in for the maker's HTTP library (com.glt.aquarius_http): the server no longer accepts this client's transport version.
package com.glt.aquarius_http.exception;

public class OutdatedProtocolVersionException extends RequestExecutorException {
    private final String upgradeURL;

    public OutdatedProtocolVersionException(String upgradeURL) {
        super("Outdated protocol version, upgrade at " + upgradeURL);
        this.upgradeURL = upgradeURL;
    }

    public String getUpgradeURL() {
        return upgradeURL;
    }
}
