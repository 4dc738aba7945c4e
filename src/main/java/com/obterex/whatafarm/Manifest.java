package com.obterex.whatafarm;

/**
 * Holds the custom permission name that GCM delivery requires for this package.
 */
public final class Manifest {
  public static final class permission {
    /** The name of the permission that an application must have to receive
        the C2DM messages. */
    public static final String C2D_MESSAGE="com.obterex.whatafarm.permission.C2D_MESSAGE";
  };
}
