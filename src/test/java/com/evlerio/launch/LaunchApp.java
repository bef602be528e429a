/*
 * Drives the app under Robolectric the way a device would: it resolves the MAIN/LAUNCHER activity,
 * starts it, then applies user actions from the launch.actions property, one per line, or typed on
 * stdin when that property is "-". A Deque of ActivityControllers serves as the task's back stack,
 * with the top activity at its head; start pushes onto it, and settle removes finished activities
 * and resumes whichever one becomes the top. After every action, settle drains the main looper,
 * activity starts and service starts. show then prints the visible view tree, any showing dialog
 * or pending permission request, and optionally a PNG screenshot. perform fails with an
 * AssertionError when no activity is open.
 */
package com.evlerio.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Not a test of the suite (surefire does not pick this name): run by {@link RunApp}. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * Back stack of the started activities, top at the head through push and peek; entries leave
     * it only in settle, once their activity is finishing.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Counter for screenshot file names; it is incremented before use, so the first file is
     * 01-<Activity>.png.
     */
    private int screenNo;
    /**
     * Start id handed to each service's onStartCommand; it is pre-incremented, so the first
     * service gets 1.
     */
    private int startId;
    /**
     * The permission request already answered with grant or deny; Robolectric keeps returning the
     * last request, so pendingPermissions compares against this to avoid offering the same request
     * twice.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        System.out.println("== process started: application " + app.getClass().getName()
                + " (onCreate has run), package " + app.getPackageName());

        // What the home screen does: find the MAIN/LAUNCHER activity, show its label, start it.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> icons = pm.queryIntentActivities(home, 0);
        // An empty list means the manifest has no launcher entry, so nothing could be started.
        if (icons.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        // Only the first match is reported when several activities declare the launcher category.
        ResolveInfo icon = icons.get(0);
        System.out.println("== launcher icon \"" + icon.loadLabel(pm) + "\" -> " + icon.activityInfo.name);
        // The launch intent comes from PackageManager rather than from the resolved icon, and the
        // two flags are what a launcher adds when it starts a task.
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        start(launch);
        // Runs what the first screen posted and follows any further activity starts it makes.
        settle(app);

        // An empty value means no actions, so only the launch and the first screen are shown.
        String actions = System.getProperty("launch.actions", "").trim();
        if (actions.equals("-")) {
            // interactive: one action per line on stdin, until EOF or "quit"
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            System.out.println("== actions: click:<id> | back | grant | deny | broadcast:<action> | quit");
            String line;
            // Stops on EOF, on "quit", or once the back stack is empty, because with every
            // activity finished no action could apply.
            while (!stack.isEmpty() && (line = prompt(in)) != null && !line.trim().equals("quit")) {
                if (!line.trim().isEmpty()) {
                    // A failed action only prints its message here and the loop goes on, whereas
                    // in scripted mode the same AssertionError ends the run.
                    try {
                        perform(app, line.trim());
                    } catch (AssertionError e) {
                        System.out.println("!! " + e.getMessage());
                    }
                }
            }
        } else {
            // Actions are separated by newlines, which is how RunApp joins its arguments;
            // splitting an empty string would yield one empty action, hence the explicit empty
            // array.
            for (String action : actions.isEmpty() ? new String[0] : actions.split("\n")) {
                perform(app, action);
            }
        }
    }

    private static String prompt(BufferedReader in) throws IOException {
        System.out.print("> ");
        System.out.flush();
        return in.readLine();
    }

    /**
     * Applies one action to the top activity or its showing dialog, then settles, and reprints the
     * screen only if the same activity is still on top. Example: click:ok looks up the id "ok" in
     * the app package; getIdentifier returns 0 when no such id exists, and that case falls
     * straight through to the AssertionError.
     */
    private void perform(Application app, String action) throws Exception {
        System.out.println("== user: " + action);
        if (stack.isEmpty()) {
            throw new AssertionError("no activity is open");
        }
        Activity top = stack.peek().get();
        Dialog dialog = showingDialog();
        // Read before the action, so grant and deny act on the request that was waiting when the
        // user answered.
        ShadowActivity.PermissionsRequest request = pendingPermissions(top);
        if (action.startsWith("click:")) {
            String name = action.substring("click:".length());
            int id = top.getResources().getIdentifier(name, "id", app.getPackageName());
            // a showing dialog is in front of the activity, so it gets the tap first
            View v = id == 0 || dialog == null ? null : dialog.findViewById(id);
            if (v == null && id != 0) {
                v = top.findViewById(id);
            }
            if (v == null) {
                throw new AssertionError("no view with id '" + name + "' on " + top.getLocalClassName());
            }
            v.performClick();
        } else if (action.equals("back")) {
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                top.onBackPressed();
            }
        } else if (action.equals("grant") || action.equals("deny")) {
            // what the system's permission dialog does with the user's answer
            if (request == null) {
                throw new AssertionError("no permission request is waiting");
            }
            // Marked as answered before the callback, so a new request made by the activity in
            // response is seen as pending while this one is not.
            answered = request;
            // A new int array is all zeros, which is PERMISSION_GRANTED, so the grant branch needs
            // no fill; deny fills every slot with PERMISSION_DENIED.
            int[] results = new int[request.requestedPermissions.length];
            if (action.equals("grant")) {
                // Granting also updates the application's permission state, so later permission
                // checks see the grant.
                shadowOf(app).grantPermissions(request.requestedPermissions);
            } else {
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            }
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (action.startsWith("broadcast:")) {
            // Restricted to the app's package, so only its own receivers get the broadcast.
            app.sendBroadcast(new Intent(action.substring("broadcast:".length())).setPackage(app.getPackageName()));
        } else {
            throw new AssertionError("unknown action " + action);
        }
        settle(app);
        // Compared by identity: if the action finished the top activity or started another one,
        // start or settle has already printed the new screen.
        if (!stack.isEmpty() && stack.peek().get() == top) {
            show(top);
        }
    }

    /**
     * Robolectric keeps the latest dialog created even after it is dismissed, so only one that is
     * still showing counts.
     */
    private static Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Returns null when nothing was requested or when the last request is the one already
     * answered.
     */
    private ShadowActivity.PermissionsRequest pendingPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == answered ? null : request;
    }

    /** Runs what the main looper has, then follows activity starts / finishes like the system. */
    private void settle(Application app) throws Exception {
        // Idling first lets posted work, such as a startActivity inside a handler, reach the
        // started-activity queue before that queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Each started intent is taken from the queue once; starting it may queue more intents,
        // which this loop then picks up too.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                // an implicit intent: the system part (e.g. the permission dialog) or another app
                ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                // Intents that resolve to nothing or to another package are only printed, not
                // started, because no activity of this app would run for them.
                if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                    System.out.println("== system: " + next.getAction());
                    continue;
                }
                // Makes the implicit intent explicit, so start can load the activity class by
                // name.
                next.setClassName(app, target.activityInfo.name);
            }
            start(next);
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // like the system: create the service and deliver the start command
            Class<? extends Service> cls =
                    Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            // The service is created and given one start command, and it is destroyed at once if
            // it called stopSelf during that command.
            ServiceController<? extends Service> sc =
                    Robolectric.buildService(cls, service).create().startCommand(0, ++startId);
            boolean stopped = shadowOf(sc.get()).isStoppedBySelf();
            if (stopped) {
                sc.destroy();
            }
            System.out.println("== service " + cls.getName() + " ran" + (stopped ? " and stopped itself" : ""));
            // Idles again so work the service posted runs; any services started by that work are
            // taken by the next pass of this loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Recorded before anything is removed, because the activity below comes back to the
        // foreground only when the top itself finished.
        boolean topFinished = !stack.isEmpty() && stack.peek().get().isFinishing();
        // Finishing activities anywhere in the stack are removed and driven through pause, stop
        // and destroy, not only the top one.
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> done = it.next();
            if (done.get().isFinishing()) {
                it.remove();
                done.pause().stop().destroy();
                System.out.println("== finished " + done.get().getClass().getName());
            }
        }
        if (topFinished) {
            if (!stack.isEmpty()) {
                // The new top was paused and stopped when something was started over it, so it
                // goes through restart, start and resume, as on a return by back.
                stack.peek().restart().start().resume().visible();
                show(stack.peek().get());
            } else {
                System.out.println("== back on the home screen");
            }
        }
    }

    /**
     * Pushes a new activity the way the system does. The previous top is paused and stopped first,
     * and the new one is brought up through setup (create, start, resume, visible). The looper is
     * then idled so the new activity's posted work runs before the screen is printed. The class is
     * loaded from the intent's component name.
     */
    private void start(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.push(controller);
        shadowOf(Looper.getMainLooper()).idle();
        show(controller.get());
    }

    /**
     * Prints the activity's content view tree, then a showing dialog's tree and any pending
     * permission prompt. When launch.screenshots names a directory and the window has been laid
     * out, it also writes a PNG of the window.
     */
    private void show(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen: " + activity.getClass().getName() + "  title=\"" + activity.getTitle() + "\"");
        dump(activity.findViewById(android.R.id.content), "  ");
        Dialog dialog = showingDialog();
        if (dialog != null) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            dump(dialog.findViewById(android.R.id.content), "  ");
        }
        ShadowActivity.PermissionsRequest request = pendingPermissions(activity);
        if (request != null) {
            System.out.println("== system dialog: allow " + String.join(", ", request.requestedPermissions)
                    + "? (grant | deny)");
        }
        String dir = System.getProperty("launch.screenshots", "");
        // A zero width or height means the decor view was never laid out, and Bitmap.createBitmap
        // rejects sizes that are not positive.
        if (!dir.isEmpty() && decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            if (dialog != null) {
                // the dialog's window, centred over the activity as the system shows it
                View window = dialog.getWindow().getDecorView();
                // Example: a 1080x1920 window with an 800x600 dialog window translates the canvas
                // by (140, 660).
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            // Names number the screens in order; the third screen, shown by an activity named
            // MainActivity, becomes 03-MainActivity.png.
            File out = new File(dir, String.format("%02d-%s.png", ++screenNo, activity.getClass().getSimpleName()));
            // Creates the directory on first use and does nothing when it already exists.
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("  (screenshot " + out + ")");
        }
    }

    /**
     * Prints one line per view, depth-first, indenting two more spaces per level. Each line holds
     * the class name, the id name, the text for TextViews, the clickable and hidden flags, and the
     * laid-out size.
     */
    private static void dump(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException ignored) {
                line.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v.isClickable()) {
            line.append(" [clickable]");
        }
        // Both INVISIBLE and GONE are printed as hidden.
        if (v.getVisibility() != View.VISIBLE) {
            line.append(" [hidden]");
        }
        line.append(" ").append(v.getWidth()).append('x').append(v.getHeight());
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
