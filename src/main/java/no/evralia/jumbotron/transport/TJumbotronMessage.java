/*
 * Holds one message with its type, text, url and subject; creation and update times are plain
 * Strings.
 */
package no.evralia.jumbotron.transport;

import java.io.Serializable;

public class TJumbotronMessage implements Serializable {
  public String id;
  public TJumbotronMessageType type;
  public String text;
  public String url;
  public String subject;

  public String createdAt;
  public String updatedAt;
}
