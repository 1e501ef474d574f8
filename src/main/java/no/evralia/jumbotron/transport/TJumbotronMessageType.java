/*
 * Lists the three message types; their ordinals run 0 to 2 in declaration order.
 */
package no.evralia.jumbotron.transport;

public enum TJumbotronMessageType {
  CRITICAL,
  IMPORTANT,
  INFORMATION
}
