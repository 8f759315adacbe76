/*
 * Supplier whose get always returns zero as a Long and ignores the stored owner.
 */
package com.apptimize;

class ZeroLongSupplier2
    implements ValueSupplier<Long>
{
    final SupplierOwner owner;

    ZeroLongSupplier2(SupplierOwner owner)
    {
        this.owner = owner;
    }

    @Override
    public Long get()
    {
        return Long.valueOf(0L);
    }
}
