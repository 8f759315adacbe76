package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The int value a hooked call gave each returned object (see ObserverHandler), and the callbacks told of each. */
class ValueTracker {
    final Map<Object, Integer> values = new WeakHashMap<>();
    final List<ValueCallback> callbacks = new CopyOnWriteArrayList<>();
}
