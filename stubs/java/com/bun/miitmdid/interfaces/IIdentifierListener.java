/*
 * Stand-in for the MSA OAID helper's listener.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean idSupported, IdSupplier idSupplier);
}
