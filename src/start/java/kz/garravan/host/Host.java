/*
 * Runs the app's activities and services under Robolectric the way the Android system would, using
 * static state that all methods share: a stack of activity controllers, a parallel list of request
 * codes, a map of running services, and the intents recorded for other apps. launch() resets that
 * state and starts the launcher activity. settle() and waitFor() then call step() again and again;
 * each step idles the main looper, starts or stops the services the app asked for, pushes newly
 * started activities through start(), and pops finishing ones through finish(), which hands
 * results down the stack. Intents that resolve outside the app's package go to outside, and
 * answerOutside() later replies to the one started for a result. sync() runs the declared sync
 * adapters on its own and then settles.
 */
package kz.garravan.host;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android that Robolectric leaves to its host: it keeps the stack of activities
 * (starting what the app starts, finishing what the app finishes and handing results back), runs
 * the services the app starts, and lets the main thread run until the app is idle.
 */
public final class Host {

    /**
     * Controllers from the bottom of the stack to the top. requestCodes holds, at the same index,
     * the request code that entry was started with, or -1 when it was not started for a result.
     * Only start() and destroy() change the two lists, and they change both together so the
     * indexes stay aligned.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Holds long-running services (not IntentServices), keyed by class. A second start of the same
     * class reuses the instance already created and only delivers another onStartCommand.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents for other apps (dialer, mail, share...): recorded, not run. */
    public static final List<Intent> outside = new ArrayList<>();
    /**
     * The activity that started the latest outside intent for a result, or null when that intent
     * wanted no result; answerOutside() replies to it with outsideRequest.
     */
    private static Activity outsideAsker;
    private static int outsideRequest = -1;

    private Host() {
    }

    /** Starts the app's launcher activity, as the home screen does. */
    public static Activity launch() {
        // Clearing everything first lets a second launch in the same JVM start fresh. Calling
        // reportRunning() after services.clear() empties the activity manager's list of running
        // services.
        stack.clear();
        requestCodes.clear();
        services.clear();
        reportRunning();
        outside.clear();
        HostMediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // start() gets -1 as the request code, so no result is ever handed back when the launcher
        // activity finishes.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent, -1);
    }

    public static Activity top() {
        // Returns null once the last activity has finished. step() relies on that case to pick up
        // activities started through the application context.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Turns the screen: the top activity is made again from its saved state. */
    public static void rotate() {
        // The stack must not be empty here, or ArrayList.get throws.
        stack.get(stack.size() - 1).recreate();
        settle();
    }

    /** Lets the app run until the main thread and the started services are idle for a while. */
    public static void settle() {
        // quiet counts the passes in a row that did nothing. Each such pass pauses 50 ms, which
        // advances the device clock by 200 ms. Six quiet passes therefore end the settle after
        // about 300 ms of real time and 1.2 s of device time with no work.
        int quiet = 0;
        // An endless animation keeps the main thread busy: a settle ends after 15 seconds anyway.
        long end = System.currentTimeMillis() + 15000;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            quiet = step() ? 0 : quiet + 1;
            if (quiet > 0) {
                pause(50);
            }
        }
    }

    /** Lets the app run until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            // The condition is checked before every pass. The loop pauses only when step() found
            // nothing to do, so a busy app runs pass after pass without waiting.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the app did not get there");
                }
                if (!step()) {
                    pause(50);
                }
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the last intent for another app that was started for a result (a gallery pick, a
     * photo from the camera...), as that app does when it finishes.
     */
    public static void answerOutside(int resultCode, Intent data) {
        // This needs a previous outside intent that was started for a result, since outsideAsker
        // is otherwise null. Clearing the asker afterwards means the reply goes out once.
        shadowOf(outsideAsker).callOnActivityResult(outsideRequest, resultCode, data);
        outsideAsker = null;
        settle();
    }

    /**
     * Runs the syncs Android's sync manager has due and waits for them: for each sync adapter the
     * app declares (a service for android.content.SyncAdapter with its sync-adapter XML), every
     * account of its type whose authority is set to sync automatically or has a sync requested
     * gets one sync through the adapter's binder. The device's contacts provider is there for them.
     */
    public static void sync() {
        Application app = RuntimeEnvironment.getApplication();
        // The contacts provider is registered before any adapter runs, so adapters that write
        // contacts find it.
        HostContacts.install();
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            String authority = null;
            String accountType = null;
            try (XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(app.getPackageManager(), "android.content.SyncAdapter")) {
                // The loop stops at the first start tag that carries contentAuthority. accountType
                // is read from that same tag.
                while (xml.next() != XmlResourceParser.END_DOCUMENT && authority == null) {
                    if (xml.getEventType() == XmlResourceParser.START_TAG) {
                        authority = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "contentAuthority");
                        accountType = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (Account account : AccountManager.get(app).getAccountsByType(accountType)) {
                // Passing true creates a missing status instead of returning null. Resetting
                // syncRequests before the sync counts any request made during the sync toward the
                // next sync() call.
                ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority, true);
                if (!status.syncAutomatically && status.syncRequests == 0) {
                    continue;
                }
                status.syncRequests = 0;
                final CountDownLatch done = new CountDownLatch(1);
                // Sync adapters take a start only from the system.
                int caller = Binder.getCallingUid();
                // The calling uid is restored in finally, even when the sync fails or times out.
                ShadowBinder.setCallingUid(Process.SYSTEM_UID);
                try {
                    ServiceController<? extends Service> controller = Robolectric.buildService(
                            Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create();
                    Service service = controller.get();
                    ISyncAdapter.Stub.asInterface(service.onBind(intent)).startSync(new ISyncContext.Stub() {
                        @Override
                        public void sendHeartbeat() {
                        }

                        @Override
                        public void onFinished(SyncResult result) {
                            done.countDown();
                        }
                    }, authority, account, new Bundle());
                    // This blocks the test thread, so the main looper does not run while it waits.
                    // The adapter must call onFinished from another thread, or before startSync
                    // returns.
                    if (!done.await(20, TimeUnit.SECONDS)) {
                        throw new AssertionError("the sync did not finish");
                    }
                    controller.destroy();
                } catch (ReflectiveOperationException | RemoteException | InterruptedException e) {
                    throw new IllegalStateException(e);
                } finally {
                    ShadowBinder.setCallingUid(caller);
                }
            }
        }
        // Settling afterwards runs the main-thread work the sync posted, such as change
        // notifications.
        settle();
    }

    /** Presses the back key on the top activity. */
    public static void back() {
        // top() must not be null, so at least one activity has to be on the stack.
        top().onBackPressed();
        settle();
    }

    /** One pass; true if anything happened. */
    private static boolean step() {
        // busy is read before idle() because idle() drains the queue, and isIdle() would then
        // always report true.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        // Services started while another service runs are picked up by the same loop before it
        // ends.
        while ((service = app.getNextStartedService()) != null) {
            runService(service);
            busy = true;
        }
        while ((service = app.getNextStoppedService()) != null) {
            stopService(service.getComponent());
            busy = true;
        }
        // The loop iterates over a copy because stopService() removes entries from the map.
        // isStoppedBySelf catches services that called stopSelf().
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> s : new ArrayList<>(services.entrySet())) {
            if (shadowOf(s.getValue().get()).isStoppedBySelf()) {
                stopService(new ComponentName(RuntimeEnvironment.getApplication(), s.getKey()));
                busy = true;
            }
        }
        // Robolectric hands back the newest first; they start in the order the app started them.
        List<ShadowActivity.IntentForResult> round = new ArrayList<>();
        ShadowActivity.IntentForResult started;
        // Only the top activity's shadow is read. Adding each entry at index 0 reverses
        // Robolectric's newest-first order; for example, B and then C started from A are started
        // as B and then C.
        while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            round.add(0, started);
        }
        for (ShadowActivity.IntentForResult next : round) {
            start(next.intent, next.requestCode);
            busy = true;
        }
        Intent other;
        // Intents started through the application context are taken only while no activity is on
        // the stack.
        while (top() == null && (other = app.getNextStartedActivity()) != null) {
            start(other, -1);
            busy = true;
        }
        // The scan runs from the top down, so removing index i never shifts the lower indexes
        // still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finish(i);
                busy = true;
            }
        }
        return busy;
    }

    private static Activity start(Intent intent, int requestCode) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // An intent that resolves to nothing, or to another package, is only recorded. The asker
        // is recorded only for a request code of 0 or more.
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            outside.add(intent);
            outsideAsker = requestCode >= 0 ? top() : null;
            outsideRequest = requestCode;
            return null;
        }
        ActivityInfo ai = info.activityInfo;
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        // An activity that clear-top brings forward is stopped: it restarts instead of pausing.
        boolean revealed = false;
        // The search runs only for clear-top and finds the nearest instance of the target class
        // from the top; everything above it is destroyed. For example, with stack A, B, C and A
        // started with clear-top, C and B are destroyed and A becomes the top.
        for (int i = stack.size() - 1; clearTop && i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(ai.name)) {
                while (stack.size() > i + 1) {
                    destroy(stack.size() - 1);
                    revealed = true;
                }
                break;
            }
        }
        Activity top = top();
        // When single-top applies, the existing top is reused and receives onNewIntent. If
        // clear-top just uncovered it, it was stopped, so it restarts; otherwise it is paused and
        // then resumed.
        if (top != null && singleTop && top.getClass().getName().equals(ai.name)) {
            ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
            if (revealed) {
                c.newIntent(intent).restart().resume();
                } else {
                c.pause().newIntent(intent).resume();
            }
            return c.get();
        }
        // With clear-top but no single-top, the found instance itself is destroyed and a new one
        // is created in its place.
        if (top != null && clearTop && top.getClass().getName().equals(ai.name)) {
            destroy(stack.size() - 1);
            revealed = true;
        }
        try {
            // When revealed is true, the old top was destroyed and the entry now on top is already
            // stopped, so no pause is sent.
            if (!stack.isEmpty() && !revealed) {
                stack.get(stack.size() - 1).pause();
            }
            Class<? extends Activity> cls = Class.forName(ai.name).asSubclass(Activity.class);
            // The explicit component makes the new activity's getIntent() name its own class.
            intent.setComponent(new ComponentName(app.getPackageName(), ai.name));
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            // Pushing before setup() lets top() return the new activity while its onCreate and
            // onResume run.
            stack.add(c);
            requestCodes.add(requestCode);
            c.setup();
            if (stack.size() > 1) {
                // The old top is stopped only after the new one has resumed: the old one is
                // paused, the new one resumed, then the old one stopped.
                stack.get(stack.size() - 2).stop();
            }
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void finish(int index) {
        // The activity and its request code are read before destroy() removes both entries.
        Activity done = stack.get(index).get();
        int requestCode = requestCodes.get(index);
        boolean wasTop = index == stack.size() - 1;
        destroy(index);
        // With nothing below, the stack is now empty: no result is sent and nothing resumes.
        if (index == 0) {
            return;
        }
        ActivityController<? extends Activity> below = stack.get(index - 1);
        // The result goes to the entry directly below, using the code recorded when the finished
        // activity was started.
        if (requestCode >= 0) {
            ShadowActivity shadow = shadowOf(done);
            shadowOf(below.get()).callOnActivityResult(requestCode, shadow.getResultCode(),
                    shadow.getResultIntent());
        }
        if (!wasTop) {
            return;
        }
        // Only a finished top uncovers the entry below. If that entry is finishing too, it is not
        // resumed, and the current scan in step() finishes it next.
        if (!below.get().isFinishing()) {
            below.restart().resume();
        }
    }

    private static void destroy(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        requestCodes.remove(index);
        try {
            // If pause or stop throws, only destroy() runs, so the entry still ends up destroyed.
            c.pause().stop().destroy();
        } catch (RuntimeException e) {
            c.destroy();
        }
    }

    private static void runService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Service.class);
            // An IntentService is handled inline: onHandleIntent runs by reflection on the test
            // thread, and the service is destroyed right away. It never enters services, so it is
            // never reported as running.
            if (IntentService.class.isAssignableFrom(cls)) {
                ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create();
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(c.get(), intent);
                c.destroy();
                return;
            }
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null) {
                c = Robolectric.buildService(cls, intent).create();
                services.put(cls, c);
            }
            // Every start passes flags 0 and start id 1.
            c.withIntent(intent).startCommand(0, 1);
            reportRunning();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void stopService(ComponentName component) {
        try {
            // A class with no running instance only refreshes the report.
            ServiceController<? extends Service> c = services.remove(Class.forName(component.getClassName()));
            if (c != null) {
                c.destroy();
            }
            reportRunning();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tells the activity manager which services run now (ActivityManager.getRunningServices). */
    private static void reportRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), cls);
            // Every service in the map is reported as started.
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running);
    }

    /** Waits; meanwhile time passes on the device (4x faster), so delayed posts fall due. */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // The device clock advances four times the real wait: a 50 ms pause runs 200 ms of delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4 * ms));
    }
}
