/*
 * Bundles one push message, its recipients and the API client credentials as public, mutable
 * fields.
 */
package no.evralia.houston.push.transport;

import java.io.Serializable;

public class TPushSendRequest implements Serializable {

  public TPushMessage message;
  public TPushRecipient[] recipients;
  public String apiClientId;
  public String apiClientSecret;
}
