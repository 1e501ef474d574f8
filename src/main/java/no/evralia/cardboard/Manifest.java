/*
 * Exposes the custom C2D_MESSAGE permission name as a string constant.
 */
package no.evralia.cardboard;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "no.evralia.parko.bluepark.permission.C2D_MESSAGE";
  }
}
