/*
 * Stand-in for the MSA OAID helper's id supplier.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
