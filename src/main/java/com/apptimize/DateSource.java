package com.apptimize;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the date that a CurrentTimeSupplier reads (through its TimeProvider).
 */
class DateSource {
    final AtomicReference<Date> dateRef = new AtomicReference<Date>(new Date());
}
