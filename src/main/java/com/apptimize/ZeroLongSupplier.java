/*
 * A ValueSupplier whose get returns 0 on every call; the stored owner never affects the value.
 */
package com.apptimize;

class ZeroLongSupplier implements ValueSupplier<Long>
{
    ZeroLongSupplier(LongSupplierHost owner)
    {
        this.owner = owner;
    }

    @Override
    public Long get()
    {
        return Long.valueOf(0);
    }

    final LongSupplierHost owner;
}
