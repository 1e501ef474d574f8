// Parking server stand-in: one handler of a path; the returned object is sent as JSON with 200.
package parkoserver;

public interface Route {
    Object handle(Call call) throws Exception;
}
