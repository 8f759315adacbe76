package com.apptimize;

/**
 * The owner that hands out a StartSessionTask. The task only keeps it.
 */
interface TaskOwner {
}
