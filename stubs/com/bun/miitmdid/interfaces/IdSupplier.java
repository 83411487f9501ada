// Stand-in for the OAID device service's identifier holder.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
