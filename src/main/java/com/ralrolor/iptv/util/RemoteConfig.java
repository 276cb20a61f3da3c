package com.ralrolor.iptv.util;

/**
 * Decodes the remote config address (R.string.url) with the config key. The decoder is not part
 * of this source: decode yields no address, so SplashActivity's own catch opens MainActivity.
 */
public class RemoteConfig {

    private final String key;

    public RemoteConfig(String key) {
        this.key = key;
    }

    public String decode(String encoded) {
        throw new UnsupportedOperationException("No config address decoder for key " + key);
    }
}
