package com.apptimize;

/** xz's name for the evaluation sources: i() is the server's (EvalSource.SERVER). */
class hu {
    static EvalSource i() {
        return EvalSource.SERVER;
    }
}
