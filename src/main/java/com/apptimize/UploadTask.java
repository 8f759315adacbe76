/*
 * A task that calls the uploader's runUpload when run.
 */
package com.apptimize;

class UploadTask extends SdkTask {
    final EventUploader uploader;

    UploadTask(EventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.runUpload();
    }
}
