/*
 * Serializable holder for one push recipient's user id.
 */
package no.evralia.houston.push.transport;

import java.io.Serializable;

public class TPushRecipient implements Serializable {
  public String userId;
}
