/*
 * The device stand-in (see README.md, "Start the app"): plays the phone under Robolectric, which
 * counts as the host here. stubs/device/run starts it: it starts the backend stand-in, the launcher
 * activity that the manifest names, and then takes typed commands from standard input. It follows
 * the activities that the app starts (of this build: started in turn; for other apps: listed by
 * `launched`, answered by `answer`), finish and back, results to callers, dialogs, toasts and web
 * views, and plays the wallet app (Wallet.java). Not a test: its name matches none of surefire's
 * default includes.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import java.io.*;
import java.lang.reflect.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Device {

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Device.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Real time a command may take at most, and fake clock time that delayed main-thread work may advance. */
    static final long BOUND_MS = 15000, CLOCK_MS = 5000;

    /** A command the device cannot carry out (as opposed to a crash of the app). */
    static final class Refused extends RuntimeException {
        Refused(String message) { super(message); }
    }

    /** An activity started with a request code (-1: none) by a caller; of this build: its controller and state (2 resumed, 1 paused, 0 stopped). */
    static final class Screen {
        final Intent intent;
        final int requestCode;
        final Screen caller;
        ActivityController<? extends Activity> controller;
        Activity activity;
        int state;

        Screen(Intent intent, int requestCode, Screen caller) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    /** The back stack of this build's activities, and the activities started for other apps. */
    final List<Screen> stack = new ArrayList<>(), launched = new ArrayList<>();
    Application app;
    Wallet wallet;
    StubServer server;
    Set<Thread> baseline;
    ShadowLooper main;
    int toasts;

    @Test
    public void run() throws Exception {
        server = StubServer.startAndPointSettings();
        try {
            app = RuntimeEnvironment.getApplication();
            wallet = new Wallet(app);
            main = shadowOf(Looper.getMainLooper());
            baseline = new HashSet<>(Thread.getAllStackTraces().keySet());
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launcher == null) {
                out("device: no launcher: src/main/AndroidManifest.xml names no activity with action MAIN and category LAUNCHER");
            } else {
                attempt(() -> open(launcher, -1, null));
            }
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                String command = line.trim();
                if (command.isEmpty() || command.startsWith("#")) continue;
                out("> " + command);
                if (command.equals("quit")) break;
                attempt(() -> command(command));
                show();
            }
        } finally {
            server.stop();
        }
    }

    interface Action {
        void run() throws Exception;
    }

    void attempt(Action action) {
        try {
            action.run();
            settle();
        } catch (Refused e) {
            out("device: " + e.getMessage());
        } catch (Throwable e) {
            while ((e instanceof ExecutionException || e instanceof InvocationTargetException) && e.getCause() != null) e = e.getCause();
            out("crash: " + e + (e.getCause() != null ? ", caused by " + e.getCause() : "") + " (stack trace in target/device.log)");
            e.printStackTrace();
        }
    }

    void command(String line) throws Exception {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "show": break;
            case "tap": click(find(root(), arg(w, 1))); break;
            case "type": {
                View v = find(root(), arg(w, 1));
                if (!(v instanceof TextView)) throw new Refused(w[1] + " takes no text");
                String[] parts = line.split("\\s+", 3);
                ((TextView) v).setText(parts.length > 2 ? parts[2] : "");
                break;
            }
            case "row": row(w); break;
            case "back": back(); break;
            case "rotate": {
                Screen s = top();
                if (s == null) throw new Refused("no activity is on the screen");
                // a configuration change: state saved, a new instance, state restored, as the old one was
                s.controller.recreate();
                s.activity = s.controller.get();
                break;
            }
            case "button": {
                Dialog d = dialog();
                if (d == null) throw new Refused("no dialog is open");
                int id = arg(w, 1).equals("positive") ? android.R.id.button1
                        : w[1].equals("negative") ? android.R.id.button2 : android.R.id.button3;
                click(find(d.getWindow().getDecorView(), app.getResources().getResourceEntryName(id)));
                break;
            }
            case "launched": listScreen(); break;
            case "answer": answer(w); break;
            case "js": js(w); break;
            case "start": open(new Intent().setClassName(app, arg(w, 1)), -1, null); break;
            case "wallet":
                for (int i = 1; i <= Math.max(1, w.length - 1); i++) {
                    String[] kv = arg(w, i).split("=", 2);
                    wallet.set(kv[0], kv.length > 1 ? kv[1] : "");
                }
                break;
            default: throw new Refused("unknown command: " + w[0]);
        }
    }

    static String arg(String[] w, int i) {
        if (w.length <= i) throw new Refused(w[0] + " needs " + (i == 1 ? "an argument" : "more arguments"));
        return w[i];
    }

    // ---- running the app until it is idle ----

    /** Runs the main looper, follows started and finished activities, waits for background work. */
    void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + BOUND_MS, clock = 0;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            main.idle();
            if (follow() || busy()) {
                quiet = 0;
                Thread.sleep(5);
            } else if (!main.isIdle()) {
                quiet = 0;
            } else if (++quiet < 4) {
                Thread.sleep(10);
            } else {
                long next = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
                // After four quiet rounds, delayed tasks run by advancing the fake clock, but by
                // no more than CLOCK_MS in one settle. A task due later stays pending until a
                // later command's settle reaches it, whereas on a phone it runs when its time
                // comes.
                if (main.getNextScheduledTaskTime().isZero() || clock + next > CLOCK_MS) return;
                main.idleFor(Duration.ofMillis(Math.max(next, 0)));
                clock += Math.max(next, 1);
                quiet = 0;
            }
        }
        out("device: the app was still busy after " + BOUND_MS + " ms");
    }

    /** True while a thread that the app started runs or sleeps (waiting threads and selectors are idle). */
    boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] s = t.getValue();
            if (t.getKey() == Thread.currentThread() || baseline.contains(t.getKey()) || s.length == 0) continue;
            String top = s[0].getClassName() + "." + s[0].getMethodName();
            if (top.equals("java.lang.Thread.sleep") || t.getKey().getState() == Thread.State.RUNNABLE
                    && !top.contains("EPoll") && !top.endsWith("accept")) return true;
        }
        return false;
    }

    /** Starts what the app started and takes finished activities off the stack; true if anything changed. */
    boolean follow() {
        boolean changed = false;
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        IntentForResult started;
        while ((started = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult")) != null) {
            ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
            changed = true;
            Screen caller = top();
            if (internal(started.intent) != null) {
                open(started.intent, started.requestCode, caller);
                continue;
            }
            Screen l = new Screen(started.intent, started.requestCode, caller);
            launched.add(l);
            // Only a start with a request code stops the caller here. An activity of another app
            // started without one leaves the caller resumed, whereas on a phone it would cover the
            // caller, which would then pause and stop.
            if (l.requestCode >= 0 && caller != null) to(caller, 0);
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            Screen s = stack.get(k);
            if (!s.activity.isFinishing()) continue;
            changed = true;
            stack.remove(k);
            if (s.state == 2) to(s, 1);
            if (s.caller != null && s.requestCode >= 0 && stack.contains(s.caller)) {
                shadowOf(s.caller.activity).receiveResult(s.intent,
                        shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
            }
            Screen below = top();
            if (k == stack.size() && below != null && waiting(below) == null) to(below, 2);
            to(s, 0);
            s.controller.destroy();
        }
        return changed;
    }

    /** The class of this build that an intent starts, or null when it is for another app. */
    String internal(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
            if (r != null) c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        }
        return c != null && c.getPackageName().equals(app.getPackageName()) ? c.getClassName() : null;
    }

    /** Starts an activity of this build over the current one, as the phone does. */
    void open(Intent intent, int requestCode, Screen caller) {
        String name = internal(intent);
        Class<? extends Activity> type;
        try {
            type = Class.forName(name, true, Device.class.getClassLoader()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new Refused("no activity " + name + " in this build");
        }
        // Only FLAG_ACTIVITY_CLEAR_TASK and FLAG_ACTIVITY_CLEAR_TOP are followed, and CLEAR_TASK
        // takes effect even without FLAG_ACTIVITY_NEW_TASK, which a phone requires for it. Other
        // flags and the manifest's launchMode are ignored, so every start builds a new instance,
        // whereas a phone hands a FLAG_ACTIVITY_SINGLE_TOP or singleTop start to a matching
        // instance on top through onNewIntent.
        int flags = intent.getFlags();
        for (int k = stack.size() - 1; k >= 0; k--) {
            boolean clearTask = (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.subList(0, k + 1).stream().anyMatch(s -> s.activity.getClass() == type);
            if (clearTask || clearTop) stack.get(k).activity.finish();
        }
        Screen below = top();
        if (below != null) to(below, 1);
        Screen s = new Screen(intent, requestCode, caller);
        s.controller = Robolectric.buildActivity(type, new Intent(intent).setClassName(app, name));
        s.activity = s.controller.get();
        stack.add(s);
        try {
            s.controller.setup();
            s.state = 2;
        } finally {
            if (s.state == 2 && below != null) to(below, 0);
            // If setup throws, the new activity is dropped, the one below is resumed, and attempt
            // reports the crash while the device goes on taking commands. On a phone, an uncaught
            // exception on the main thread ends the app's process instead.
            if (s.state != 2) {
                stack.remove(s);
                if (below != null) to(below, 2);
            }
        }
    }

    /** Moves an activity's lifecycle to resumed (2), paused (1) or stopped (0). */
    static void to(Screen s, int state) {
        if (state > s.state) {
            if (s.state == 0) s.controller.restart();
            s.controller.resume();
        } else {
            if (s.state == 2) s.controller.pause();
            if (state == 0 && s.state >= 1) s.controller.stop();
        }
        s.state = state;
    }

    Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    Screen waiting(Screen s) {
        for (int k = launched.size() - 1; k >= 0; k--) {
            if (launched.get(k).caller == s && launched.get(k).requestCode >= 0) return launched.get(k);
        }
        return null;
    }

    Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int k = shown.size() - 1; k >= 0; k--) if (shown.get(k).isShowing()) return shown.get(k);
        return null;
    }

    // ---- commands ----

    View root() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        if (top() == null) throw new Refused("no activity is on the screen");
        return top().activity.findViewById(android.R.id.content);
    }

    View find(View root, String id) {
        View v = walk(root, 0, id);
        if (v == null) throw new Refused("no visible view " + id);
        return v;
    }

    /** A tap reaches the nearest view that takes clicks, as a touch does. */
    static void click(View v) {
        for (View c = v; c != null && !(c instanceof AdapterView || c instanceof RecyclerView);
                c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (!c.isClickable() && !c.hasOnClickListeners()) continue;
            if (!c.isEnabled()) throw new Refused(name(c) + " is not enabled");
            c.performClick();
            return;
        }
        throw new Refused(name(v) + " takes no taps");
    }

    void row(String[] w) throws InterruptedException {
        View list = find(root(), arg(w, 1));
        int position = Integer.parseInt(arg(w, 2));
        View row;
        if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            r.scrollToPosition(position);
            settle();
            RecyclerView.ViewHolder holder = r.findViewHolderForAdapterPosition(position);
            row = holder == null ? null : holder.itemView;
        } else if (list instanceof ViewPager) {
            ((ViewPager) list).setCurrentItem(position, false);
            return;
        } else if (list instanceof AbsSpinner) {
            ((AbsSpinner) list).setSelection(position);
            return;
        } else if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            a.setSelection(position);
            settle();
            row = a.getChildAt(position - a.getFirstVisiblePosition());
            if (row != null && w.length < 4) {
                a.performItemClick(row, position, a.getItemIdAtPosition(position));
                return;
            }
        } else {
            throw new Refused(w[1] + " is not a list");
        }
        if (row == null) throw new Refused(w[1] + " has no row " + position);
        if (w.length > 3) click(find(row, w[3]));
        else row.performClick();
    }

    void back() {
        Dialog d = dialog();
        if (d != null) {
            d.onBackPressed();
            return;
        }
        if (top() == null) throw new Refused("no activity is on the screen");
        Screen l = waiting(top());
        if (l != null) answer(l, Activity.RESULT_CANCELED, null);
        else top().activity.onBackPressed();
    }

    void listScreen() {
        if (launched.isEmpty()) out("launched: none");
        for (Screen l : new ArrayList<>(launched)) {
            out("launched: " + describe(l.intent) + (l.requestCode >= 0 ? " (waiting for a result)" : ""));
            if (l.requestCode < 0) launched.remove(l);
        }
    }

    void answer(String[] w) {
        Screen l = null;
        for (Screen each : launched) if (each.requestCode >= 0) l = each;
        if (l == null) throw new Refused("no activity of another app is waiting for an answer");
        Intent data = new Intent();
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            data.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        answer(l, Integer.parseInt(arg(w, 1)), data);
    }

    void answer(Screen l, int code, Intent data) {
        Wallet.consented(server, l.intent, code, data);
        launched.remove(l);
        if (!stack.contains(l.caller)) return;
        shadowOf(l.caller.activity).receiveResult(l.intent, code, data);
        if (l.caller == top() && waiting(l.caller) == null) to(l.caller, 2);
    }

    void js(String[] w) throws Exception {
        WebView web = (WebView) walk(root(), 0, WebView.class);
        if (web == null) throw new Refused("no web view on the screen");
        Object bridge = shadowOf(web).getJavascriptInterface(arg(w, 1));
        if (bridge == null) throw new Refused("the page has no object " + w[1]);
        Method m = Arrays.stream(bridge.getClass().getMethods()).filter(x -> x.getName().equals(arg(w, 2))
                        && x.getParameterCount() == w.length - 3 && x.isAnnotationPresent(JavascriptInterface.class))
                .findFirst().orElseThrow(() -> new Refused(w[1] + " has no @JavascriptInterface " + w[2] + " taking " + (w.length - 3)));
        m.setAccessible(true);
        Object[] args = new Object[w.length - 3];
        // On a phone, the WebView converts a page's values from JavaScript. Here each typed word
        // goes through valueOf of the parameter's type, and words are split on whitespace, so text
        // containing spaces cannot be passed as one argument.
        for (int i = 0; i < args.length; i++) args[i] = value(w[i + 3], m.getParameterTypes()[i]);
        // the page calls in on the WebView's own thread, not the main one
        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, args));
        Thread t = new Thread(call, "JavaBridge");
        t.start();
        for (long end = System.currentTimeMillis() + BOUND_MS; t.isAlive() && System.currentTimeMillis() < end; t.join(5)) main.idle();
        Object result = call.get(1, TimeUnit.MILLISECONDS);
        out("js: " + (m.getReturnType() == void.class ? "(no value)" : String.valueOf(result)));
    }

    /** A typed word as the page would pass it: a String, or a number or boolean parsed by its type's valueOf. */
    static Object value(String s, Class<?> type) throws Exception {
        Class<?> w = java.lang.invoke.MethodType.methodType(type).wrap().returnType();
        return w == String.class || w == Object.class ? s : w.getMethod("valueOf", String.class).invoke(null, s);
    }

    // ---- the screen ----

    void show() {
        Screen top = top();
        if (top == null) out("screen: none (no activity of the app is open)");
        else {
            out("screen: " + top.activity.getClass().getName());
            walk(top.activity.findViewById(android.R.id.content), 1, null);
            Screen l = waiting(top);
            if (l != null) out("over it: another app, " + describe(l.intent) + " (answer it with `answer`)");
        }
        Dialog d = dialog();
        if (d != null) {
            out("dialog: " + d.getClass().getSimpleName());
            walk(d.getWindow().getDecorView(), 1, null);
        }
        if (ShadowToast.getLatestToast() != null) {
            out("toast: " + quote(ShadowToast.getTextOfLatestToast()) + (ShadowToast.shownToastCount() > toasts ? " (new)" : ""));
        }
        toasts = ShadowToast.shownToastCount();
    }

    /** Prints the visible views (find null: anonymous layouts passed over, a list's children as its rows), or returns the first with that id name (String) or class. */
    static View walk(View v, int depth, Object find) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        boolean list = v instanceof RecyclerView || v instanceof AdapterView;
        boolean group = v instanceof ViewGroup && !(v instanceof WebView);
        if (find instanceof String ? find.equals(name(v)) : find instanceof Class && ((Class<?>) find).isInstance(v)) return v;
        if (find == null && !(v instanceof Space) && (!group || list || (v.getId() != View.NO_ID && v.isClickable()))) {
            out("  ".repeat(depth) + line(v));
            depth++;
        }
        if (!group) return null;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            // pages of a pager and cells scrolled out sideways are not on the screen
            if (g.getWidth() > 0 && c.getWidth() > 0 && (c.getRight() <= g.getScrollX() || c.getLeft() >= g.getScrollX() + g.getWidth())) continue;
            if (list && find == null) {
                int position = g instanceof RecyclerView ? ((RecyclerView) g).getChildAdapterPosition(c)
                        : ((AdapterView<?>) g).getPositionForView(c);
                out("  ".repeat(depth) + "row " + position + ":");
            }
            View found = walk(c, depth + (list ? 1 : 0), find);
            if (found != null) return found;
        }
        return null;
    }

    static String line(View v) {
        StringBuilder b = new StringBuilder(name(v)).append(' ').append(v.getClass().getSimpleName());
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            b.append(" text=").append(quote(t.getText()));
            if (t.getHint() != null) b.append(" hint=").append(quote(t.getHint()));
        }
        if (v instanceof Checkable) b.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        if (!v.isEnabled()) b.append(" disabled");
        if (v.isActivated()) b.append(" activated");
        if (v.isSelected()) b.append(" selected");
        if (v instanceof WebView) b.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
        return b.toString();
    }

    static String name(View v) {
        try {
            if (v.getId() == View.NO_ID) return v.getTag() instanceof String ? (String) v.getTag() : "-";
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }

    static String describe(Intent i) {
        StringBuilder b = new StringBuilder("action=").append(i.getAction()).append(" data=").append(i.getDataString())
                .append(" package=").append(i.getComponent() != null ? i.getComponent().getPackageName() : i.getPackage());
        Bundle extras = i.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                b.append(' ').append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : quote(String.valueOf(value)));
            }
        }
        return b.toString();
    }

    static String quote(CharSequence s) {
        return '"' + String.valueOf(s).replace("\n", "\\n") + '"';
    }

    static void out(String s) {
        System.out.println(s);
        System.out.flush();
    }
}
