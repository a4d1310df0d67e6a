/*
 * Stand-in for the Android device: runs the app under Robolectric. It launches the manifest's
 * launcher activity, binds the app's services the way a device would, starts the activities the
 * app asks for, and lets a person (or a test) tap, type, go back, read the screen and save a
 * screenshot.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Device {

    /** The activities of the app's previous run in this JVM: its process is gone when it starts again. */
    private static List<ActivityController<? extends Activity>> lastRun = new ArrayList<>();

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    /** The activity whose permission request the device's dialog is asking about, or null. */
    private Activity asking;

    /** Launches the launcher activity that the manifest names, then waits for the screen to settle. */
    public Device start() {
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityController<? extends Activity> c : lastRun) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        lastRun = stack;
        freshProcess(app.getPackageName());
        installApp(app, "com.android.email", "Email", "mailto");
        installApp(app, "com.android.messaging", "Messages", "smsto");
        locationOn(app);
        for (Class<?> library : new Class<?>[] {android.support.v4.content.LocalBroadcastManager.class, org.greenrobot.eventbus.EventBus.class}) {
            dropSingletons(library);
        }
        bindServices(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        launch(new Intent(main).setClassName(app, info.activityInfo.name));
        settle();
        return this;
    }

    /**
     * A device starts the app in a new process. Under Robolectric the app's classes stay loaded
     * from an earlier start in the same JVM, so the singletons they hold (a static field of the
     * class's own type) are dropped, as a new process would have them; one that the class's static
     * initializer makes is made again.
     */
    private static void freshProcess(String appPackage) {
        String folder = appPackage.replace('.', '/');
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            java.io.File root = new java.io.File(entry);
            java.io.File dir = new java.io.File(root, folder);
            if (!dir.isDirectory()) {
                continue;
            }
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(dir.toPath())) {
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files::iterator) {
                    String name = root.toPath().relativize(file).toString();
                    if (!name.endsWith(".class")) {
                        continue;
                    }
                    dropSingletons(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Device.class.getClassLoader()));
                }
            } catch (Exception | LinkageError e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether each singleton field held an object when first seen, before the app ran: one its class's initializer makes. */
    private static final java.util.Map<Field, Boolean> madeByInitializer = new java.util.HashMap<>();

    private static void dropSingletons(Class<?> cls) {
        for (Field field : cls.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod)
                    && cls.isAssignableFrom(field.getType()) && !field.getType().isEnum()
                    && !android.content.Context.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                try {
                    if (!madeByInitializer.containsKey(field)) {
                        madeByInitializer.put(field, field.get(null) != null);
                    }
                    Object fresh = null;
                    if (madeByInitializer.get(field)) {
                        java.lang.reflect.Constructor<?> init = cls.getDeclaredConstructor();
                        init.setAccessible(true);
                        fresh = init.newInstance();
                    }
                    field.set(null, fresh);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Another app on the device that takes shared text (and SENDTO of its scheme). */
    private static void installApp(Application app, String pkg, String label, String scheme) {
        android.content.pm.ActivityInfo activity = new android.content.pm.ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Compose";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = new android.content.pm.ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addOrUpdateActivity(activity);
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.IntentFilter sendTo = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        sendTo.addCategory(Intent.CATEGORY_DEFAULT);
        sendTo.addDataScheme(scheme);
        try {
            send.addDataType("text/plain");
            pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), send);
            pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), sendTo);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's location is on, with a fix in Mesa, AZ, where the seed's listings are; the app reads it once allowed. */
    private static void locationOn(Application app) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.4152);
        fix.setLongitude(-111.8315);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        org.robolectric.shadows.ShadowLocationManager location = shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        location.setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    /** A device binds the app's own services when the app asks: Robolectric needs them registered. */
    @SuppressWarnings("unchecked")
    private void bindServices(Application app) {
        try {
            for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_SERVICES).services) {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.name);
                Intent intent = new Intent(app, cls);
                IBinder binder = Robolectric.setupService(cls).onBind(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Intents that left the app (share, e-mail, browser, ...), oldest first. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    /**
     * Runs the main looper, its clock following real time, until the screen stops changing, no
     * network call is in flight, no progress spinner shows and nothing is due to run soon, at most
     * 20 s.
     */
    public void settle() {
        String last = null;
        long stableSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            java.util.Map<View, android.view.animation.Animation> running = new java.util.HashMap<>();
            for (View root : roots()) {
                animating(root, running);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
            endAnimations(running);
            followActivities();
            String now = screen();
            if (!now.equals(last) || networkBusy() || spinning() || dueSoon()) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 800) {
                return;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Something the app posted to run within a second and a half (an animation), or a task on one
     * of its java.util.Timers (a typing delay before a search) that waits or runs; a text field's
     * cursor blink is no work.
     */
    private static boolean dueSoon() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // a Timer's thread waits with a timeout while a task is scheduled, and without one when
            // none is; the app's Timers are not daemons (the stand-in server's idle timer, which
            // repeats, is one)
            if (thread.getClass().getName().equals("java.util.TimerThread") && !thread.isDaemon()
                    && thread.getState() != Thread.State.WAITING) {
                return true;
            }
        }
        android.os.MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (android.os.Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getWhen() - android.os.SystemClock.uptimeMillis() < 1500
                        && !(m.getCallback() != null && m.getCallback().getClass().getName().equals("android.widget.Editor$Blink"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Robolectric runs a view's animation but, as nothing draws, never tells the view that it has
     * ended, which a device's drawing does (View.onAnimationEnd): tell each view whose animation
     * ended while the clock moved on.
     */
    private void endAnimations(java.util.Map<View, android.view.animation.Animation> running) {
        for (java.util.Map.Entry<View, android.view.animation.Animation> entry : running.entrySet()) {
            if (entry.getValue().hasEnded()) {
                ReflectionHelpers.callInstanceMethod(View.class, entry.getKey(), "onAnimationEnd");
            }
        }
    }

    private static void animating(View view, java.util.Map<View, android.view.animation.Animation> running) {
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()) {
            running.put(view, view.getAnimation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                animating(((ViewGroup) view).getChildAt(i), running);
            }
        }
    }

    private boolean spinning() {
        for (View root : roots()) {
            if (spinning(root)) {
                return true;
            }
        }
        return false;
    }

    private static boolean spinning(View view) {
        if (view instanceof android.widget.ProgressBar) {
            return ((android.widget.ProgressBar) view).isIndeterminate() && view.isShown();
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** OkHttp names the thread that runs a call after the call's address while it runs. */
    private static boolean networkBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** Toasts already printed; a new one is printed like an intent to another app. */
    private int toastsSeen;

    private void followActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = nextStarted(app)) != null) {
            ComponentName component = next.getComponent();
            if (component != null && isOwnClass(component.getClassName())) {
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> c : stack) {
                        c.get().finish();
                    }
                }
                launch(next);
            } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                asking = activity();
            } else {
                outside.add(next);
                System.out.println("[intent to another app] Intent { " + next.toShortString(false, true, true, false) + " }" + (next.getExtras() != null ? " " + next.getExtras() : ""));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("[toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                if (!a.isDestroyed()) {
                    stack.get(i).pause().stop().destroy();
                }
                stack.remove(i);
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
    }

    private Intent nextStarted(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                next = shadowOf(c.get()).getNextStartedActivity();
                if (next != null) {
                    break;
                }
            }
        }
        return next;
    }

    private boolean isOwnClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    // ---- screen

    /** The window roots, bottom first (the activity, then dialogs over it). */
    @SuppressWarnings("unchecked")
    public List<View> roots() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>();
            for (View v : (List<View>) views.get(instance)) {
                if (v.isShown()) {
                    roots.add(v);
                }
            }
            return roots;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String screen() {
        StringBuilder out = new StringBuilder();
        if (asking != null) {
            out.append("--- permission dialog: allow ")
                    .append(String.join(", ", shadowOf(asking).getLastRequestedPermission().requestedPermissions))
                    .append("? (allow / deny)\n");
        }
        for (View root : roots()) {
            out.append("--- ").append(windowName(root)).append('\n');
            describe(root, out);
        }
        return out.toString();
    }

    private String windowName(View root) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getWindow().getDecorView() == root) {
                return c.get().getClass().getName();
            }
        }
        return "dialog";
    }

    private void describe(View view, StringBuilder out) {
        // what is hidden, or laid out off the screen (a pager's other pages), isn't seen
        if (view.getVisibility() != View.VISIBLE || (view.getParent() instanceof View && view.getWidth() > 0
                && view.getHeight() > 0 && !view.getGlobalVisibleRect(new android.graphics.Rect()))) {
            return;
        }
        String id = idName(view);
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText().toString();
            boolean edit = view instanceof EditText;
            if (!text.isEmpty() || edit || id != null) {
                out.append(id == null ? "" : "[" + id + "] ").append(view.getClass().getSimpleName()).append(": ");
                out.append(edit && text.isEmpty() && tv.getHint() != null ? "(" + tv.getHint() + ")" : "\"" + text.replace("\n", "\\n") + "\"");
                if (view instanceof Checkable) {
                    out.append(((Checkable) view).isChecked() ? " [x]" : " [ ]");
                }
                if (!view.isEnabled()) {
                    out.append(" (disabled)");
                }
                out.append('\n');
            }
        } else if (view instanceof android.webkit.WebView) {
            out.append(id == null ? "" : "[" + id + "] ").append("WebView: ").append(((android.webkit.WebView) view).getUrl()).append('\n');
        } else if (id != null && !(view instanceof ViewGroup)) {
            out.append("[").append(id).append("] ").append(view.getClass().getSimpleName()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shown view whose id name or shown text is the given one, in the windows that a person can
     * touch: the top one (a dialog, else the activity), and under a popup that lets touches pass.
     */
    public View find(String nameOrText) {
        View found = topmost(nameOrText);
        if (found != null) {
            return found;
        }
        throw new IllegalArgumentException("no view shown in the top window with id or text: " + nameOrText);
    }

    private View topmost(String nameOrText) {
        for (View root : touchable()) {
            View found = find(root, nameOrText);
            if (found != null) {
                return found;
            }
        }
        // "<id name> in <text>": the view of that id in the nearest row around the shown text
        int in = nameOrText.indexOf(" in ");
        View label = in > 0 ? topmost(nameOrText.substring(in + 4)) : null;
        for (View row = label; row != null; row = row.getParent() instanceof View ? (View) row.getParent() : null) {
            View found = find(row, nameOrText.substring(0, in));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private List<View> touchable() {
        List<View> roots = roots();
        List<View> touchable = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            touchable.add(roots.get(i));
            int flags = ((android.view.WindowManager.LayoutParams) roots.get(i).getLayoutParams()).flags;
            if ((flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
                break;
            }
        }
        return touchable;
    }

    private View find(View view, String key) {
        if (!view.isShown()) {
            return null;
        }
        if (key.equals(idName(view)) || (view instanceof TextView && key.equalsIgnoreCase(((TextView) view).getText().toString().trim()))
                || (!(view instanceof TextView) && view.getContentDescription() != null && key.equalsIgnoreCase(view.getContentDescription().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---- input

    /** Taps a view; an item of a toolbar's overflow menu is tapped after opening the menu. */
    public void tap(String nameOrText) {
        if (topmost(nameOrText) == null) {
            for (View root : touchable()) {
                if (openOverflowWith(root, nameOrText)) {
                    settle();
                    break;
                }
            }
        }
        View view = find(nameOrText);
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View
                && !(clickable.getParent() instanceof android.widget.AdapterView)) {
            clickable = (View) clickable.getParent();
        }
        if (!clickable.isEnabled()) {
            System.out.println("(" + nameOrText + " is disabled: the tap does nothing)");
        } else if (!clickable.isClickable() && clickable.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) clickable.getParent();
            int position = list.getPositionForView(clickable);
            list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
        } else {
            // a touch focuses what takes the focus in touch mode (a text field)
            if (clickable.isFocusableInTouchMode()) {
                clickable.requestFocus();
            }
            clickable.performClick();
        }
        settle();
    }

    /** Opens the overflow menu of a shown toolbar whose menu has an item shown as the given text. */
    private static boolean openOverflowWith(View view, String text) {
        if (view instanceof android.support.v7.widget.Toolbar && view.isShown()) {
            android.view.Menu menu = ((android.support.v7.widget.Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible() && text.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                    return ((android.support.v7.widget.Toolbar) view).showOverflowMenu();
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (openOverflowWith(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touches the named view at x y (its own pixels): one point is a tap, more points a drag
     * through them, as a finger on a map.
     */
    public void touch(String name, int... xy) {
        View view = find(name);
        long time = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + xy.length,
                android.view.MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        settle();
    }

    /** Answers the permission dialog, as a person would. */
    public void answerPermission(boolean allow) {
        if (asking == null) {
            System.out.println("(no permission dialog is shown)");
            return;
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Activity activity = asking;
        asking = null;
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Types into a field, which takes the focus first, as when a person taps it. */
    public void type(String name, String text) {
        TextView field = (TextView) find(name);
        field.requestFocus();
        field.setText(text);
        settle();
    }

    /** The keyboard's action key (Done, Go, Search...) in a field. */
    public void enter(String name) {
        TextView field = (TextView) find(name);
        int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    /** A long press on a view, or on a row of a list. */
    public void hold(String nameOrText) {
        View view = find(nameOrText);
        while (!view.isLongClickable() && view.getParent() instanceof View
                && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (!view.isLongClickable() && view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            if (list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, view, position, list.getItemIdAtPosition(position));
            }
        } else {
            view.performLongClick();
        }
        settle();
    }

    public void back() {
        List<View> roots = roots();
        View top = roots.get(roots.size() - 1);
        top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * Runs a call that the shown page makes on one of its JavaScript interfaces, e.g.
     * {@code com_flexmls_native.shareListing 20240101000000000001}; arguments are separated by |.
     */
    public Object js(String call) {
        String[] parts = call.split(" ", 2);
        int dot = parts[0].lastIndexOf('.');
        String[] args = parts.length > 1 ? parts[1].split("\\|", -1) : new String[0];
        View webView = null;
        for (View root : roots()) {
            View found = findWebView(root);
            webView = found != null ? found : webView;
        }
        Object bridge = shadowOf((android.webkit.WebView) webView).getJavascriptInterface(parts[0].substring(0, dot));
        for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(parts[0].substring(dot + 1)) && method.getParameterCount() == args.length
                    && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                try {
                    Object result = method.invoke(bridge, (Object[]) args);
                    settle();
                    return result;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no such call on the page's interface: " + call);
    }

    private static View findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves what the screen shows as a PNG (the activity's window, with its dialogs over it). */
    public void shot(String path) throws IOException {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
