package com.rentalio.flexmls;

/**
 * Permission name constants for this package.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive push notifications
     */
    public static final String C2D_MESSAGE="com.rentalio.flexmls.permission.C2D_MESSAGE";
  }
}
