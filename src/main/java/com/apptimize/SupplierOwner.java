package com.apptimize;

/**
 * The owner that hands out a ZeroLongSupplier2 (a value supplier that always answers 0). The supplier only keeps it.
 */
interface SupplierOwner {
}
