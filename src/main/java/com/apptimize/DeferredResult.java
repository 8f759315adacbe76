package com.apptimize;

// A value that the library works out when asked (the public getters' wrappers).
interface DeferredResult<E> {
    E fetch();
}
