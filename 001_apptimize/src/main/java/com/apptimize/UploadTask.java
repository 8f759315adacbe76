package com.apptimize;

class UploadTask extends Task2 {
    final EventUploader uploader;

    UploadTask(EventUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        uploader.runUpload();
    }
}
