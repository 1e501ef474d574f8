// Parking server stand-in: an account, keyed by phone number, with its tokens and per-area state.
package parkoserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class Account {
    public final String phoneNumber;
    /** The parking service the account is registered with; null until it registers. */
    public volatile String activeServiceId;
    volatile String token;
    volatile long tokenExpiresAt;
    volatile String refreshToken;
    private final Map<String, Object> state = new ConcurrentHashMap<>();

    Account(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @SuppressWarnings("unchecked")
    public <T> T state(String key, Supplier<T> initial) {
        return (T) state.computeIfAbsent(key, k -> initial.get());
    }
}
