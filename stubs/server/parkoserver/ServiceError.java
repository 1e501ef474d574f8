// Parking server stand-in: thrown by a route to refuse a call; sent as 400 with {"errorCode", "message"}.
package parkoserver;

public class ServiceError extends RuntimeException {
    public final String errorCode;

    public ServiceError(String errorCode) {
        this(errorCode, errorCode);
    }

    public ServiceError(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
