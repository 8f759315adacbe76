/*
 * Checks that values written through one PreferenceStore read back through a new one for the same
 * application context. It also checks that GuidPreferenceInitializer creates a GUID on the first
 * edit and hands the same one to later edits.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void storedSettingReadsBackFromANewStore() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The value is written through one instance and read through another. A key never written
        // returns the default passed in.
        new PreferenceStore().putString(context, "key", "value");

        PreferenceStore fresh = new PreferenceStore();
        assertEquals("value", fresh.getString(context, "key", null));
        assertEquals("default", fresh.getString(context, "other", "default"));
    }

    @Test
    public void guidIsCreatedOnceAndKept() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        AtomicReference<String> first = new AtomicReference<String>();
        // Each initializer puts the GUID it sees into its own reference. The second edit finds the
        // stored one, so both references hold the same string.
        new PreferenceStore().edit(context, new GuidPreferenceInitializer(first));
        AtomicReference<String> second = new AtomicReference<String>();
        new PreferenceStore().edit(context, new GuidPreferenceInitializer(second));

        assertNotNull(first.get());
        assertEquals(first.get(), second.get());
    }
}
