package com.apptimize;

/**
 * The variant being walked (see {@link VariantRecorder}).
 */
interface VariantHolder {
    TestVariant getVariant();
}
