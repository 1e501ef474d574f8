package no.evralia.houston.push.transport;

import java.io.Serializable;

/**
 * Registers a device's push token for the logged-in client. The codes in TPushErrorCode name the
 * fields a refusal is about.
 */
public class TPushRegisterRequest implements Serializable {
  public String pushToken;
  public String pushProvider;
  public String deviceId;
  public String appId;
}
