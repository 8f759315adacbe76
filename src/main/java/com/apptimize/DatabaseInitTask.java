package com.apptimize;

/** Creates the event database off the caller's thread. */
class DatabaseInitTask extends SdkTask {
    final EventDatabase database;

    DatabaseInitTask(EventDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        database.openWritable();
    }
}
