package com.apptimize;

/**
 * The state shared by the request builders; the builders hand it on to the requests they build.
 */
public class BuilderState {
}
