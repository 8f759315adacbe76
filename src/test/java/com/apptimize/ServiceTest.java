/*
 * Tests the messenger link between the process that hosts ApptimizeService and client processes.
 * setUp builds a MessengerHub and makes Robolectric hand back its binder whenever ApptimizeService
 * is bound, calling onServiceConnected directly. This lets ServiceClient instances in the same JVM
 * act as clients from other processes, each given a fake pid through ShadowProcess. Waits use
 * await, which polls every 10 ms and fails after five seconds. The tests cover a process that does
 * not host the service, client registration with a relayed close, and sending when binding is
 * refused.
 */
package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;

import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /** A replicated object that counts how often it is reloaded from storage. */
    static class ReloadCounter implements ReplicatedObject {
        /**
         * stateChecksum reads this counter, so the checksum changes with every reload.
         */
        final AtomicInteger reloads = new AtomicInteger();

        @Override
        public void scheduleSave() {
        }

        @Override
        public void onSaved() {
        }

        @Override
        public void reload() {
            reloads.incrementAndGet();
        }

        @Override
        public ValueSupplier<Long> stateChecksum() {
            return new ValueSupplier<Long>() {
                @Override
                public Long get() {
                    return (long) reloads.get();
                }
            };
        }
    }

    private Application app;
    private MessengerHub hub;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextState state = new ContextState();
        hub = new MessengerHub(new ApptimizeManager(state), app, state, 1, true);
        IBinder binder = hub.getMessenger().getBinder();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class), binder);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // Each check of the deadline comes after a failed condition, so a condition that is
        // already true returns at once without sleeping.
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private ServiceClient newClient(int pid, ApptimizeManager registry) {
        // The pid is set before the client is built and bound, so the client registers with the
        // hub under that pid; the awaits below look up the hub's clientMessengers by it.
        ShadowProcess.setPid(pid);
        ServiceClient client = new ServiceClient(registry, app, new ContextState());
        client.bind();
        return client;
    }

    @Test
    public void aProcessThatDoesNotHostTheServiceHasNoLocalMessenger() throws Exception {
        // every component of this app runs in the app's process, though it declares no receivers or providers
        assertFalse(AppUtils.hasSeparateProcessComponents(app));

        // The only running process listed has this test's pid but is named with the package name
        // plus ":other". The current process therefore does not look like the main one, and the
        // manager is expected to report that it is not the service process and to have no
        // messenger.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":other", android.os.Process.myPid(), null);
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(other));
        ApptimizeManager manager = new ApptimizeManager(new ContextState());
        manager.initialize(new DeviceApp(app));
        assertFalse(manager.isServiceProcess());
        assertNull(manager.getMessenger());
    }

    @Test
    public void clientsOfOtherProcessesRegisterAndReceiveTheRelayedClose() throws Exception {
        ApptimizeManager registry = new ApptimizeManager(new ContextState());
        final ReloadCounter counter = new ReloadCounter();
        // The counter is registered only with the first client's registry, so the hub's answer to
        // that client is what causes the single reload.
        new ActionBuilder(counter).build(registry);

        final ServiceClient first = newClient(4242, registry);
        await("hub knows the first client", () -> hub.clientMessengers.containsKey(4242));
        await("first client reloaded on the hub's answer", () -> counter.reloads.get() == 1);

        // The second client gets a registry of its own without the counter, so its registration
        // adds no reloads.
        final ServiceClient second = newClient(4343, new ApptimizeManager(new ContextState()));
        await("hub knows the second client", () -> hub.clientMessengers.containsKey(4343));

        // Closing the second client is expected to be relayed by the hub to every registered
        // client, so both end up disabled.
        second.close();

        await("first client told the hub closed", () -> first.disabled);
        await("second client told the hub closed", () -> second.disabled);
    }

    @Test
    public void messagesEndWhenTheServiceCannotBeBound() throws Exception {
        // Binding is refused, so the sends must still return. They run on a daemon thread, and get
        // with a 5 s limit fails the test through TimeoutException if they block.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ApptimizeService.class));
        final ServiceClient client = new ServiceClient(new ApptimizeManager(new ContextState()), app, new ContextState());
        FutureTask<Void> sends = new FutureTask<>(() -> {
            client.sendMessage(Message.obtain());
            client.sendMessage(Message.obtain());
            return null;
        });
        Thread sender = new Thread(sends);
        sender.setDaemon(true);
        sender.start();
        sends.get(5, TimeUnit.SECONDS);
    }
}
