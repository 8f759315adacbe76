package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

class ManagerInitTask extends SdkTask {
    final ThreadRunner runner;
    final Context appCtx;
    final AtomicReference managerReference;
    final Context ctx;

    ManagerInitTask(Context appCtx, Context ctx, ThreadRunner runner, AtomicReference managerReference) {
        this.appCtx = appCtx;
        this.ctx = ctx;
        this.runner = runner;
        this.managerReference = managerReference;
    }

    @Override
    public void run() {
        this.managerReference.set(new LifecycleManager((Application) this.appCtx, this.ctx.getClassLoader(), this.runner));
    }
}
