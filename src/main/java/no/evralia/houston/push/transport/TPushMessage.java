/*
 * Serializable holder for a push message's subject and body text.
 */
package no.evralia.houston.push.transport;

import java.io.Serializable;

public class TPushMessage implements Serializable {
  public String subject;
  public String body;
}
