package com.apptimize;

/** Told once when a step of work has finished: {@link #onDone()} on success, {@link #onFailure()} else. */
abstract class Callback {
    public abstract void onDone();

    public abstract void onFailure();
}
