/*
 * Holds two generic error codes as String constants whose values match their names.
 */
package no.evralia.jumbotron.transport;

import java.io.Serializable;

public class TJumbotronErrorCode implements Serializable {
  public static final String UNEXPECTED_SERVER_ERROR = "UNEXPECTED_SERVER_ERROR";
  public static final String ILLEGAL_ARGUMENT = "ILLEGAL_ARGUMENT";
}
