package com.apptimize;

import java.util.Date;

/** The date of a millisecond timestamp, as {@link AppUtils#toDate} gives it. */
class TimestampDate extends Date {
    TimestampDate(Long time, Object marker) {
        super(time);
    }
}
