package com.apptimize;

/** How soon a tracked event is written to the database. */
enum FlushType {
    NORMAL,
    IMMEDIATE
}
