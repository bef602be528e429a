package com.evlerio.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Not a test of the suite (surefire does not pick this name): run by {@link RunApp}. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int screenNo;
    private int startId;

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
        if (icons.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        ResolveInfo icon = icons.get(0);
        System.out.println("== launcher icon \"" + icon.loadLabel(pm) + "\" -> " + icon.activityInfo.name);
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        start(launch);

        String actions = System.getProperty("launch.actions", "").trim();
        if (actions.equals("-")) {
            // interactive: one action per line on stdin, until EOF or "quit"
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            System.out.println("== actions: click:<id> | back | broadcast:<action> | quit");
            String line;
            while (!stack.isEmpty() && (line = prompt(in)) != null && !line.trim().equals("quit")) {
                if (!line.trim().isEmpty()) {
                    try {
                        perform(app, line.trim());
                    } catch (AssertionError e) {
                        System.out.println("!! " + e.getMessage());
                    }
                }
            }
        } else {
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

    private void perform(Application app, String action) throws Exception {
        System.out.println("== user: " + action);
        if (stack.isEmpty()) {
            throw new AssertionError("no activity is open");
        }
        Activity top = stack.peek().get();
        if (action.startsWith("click:")) {
            String name = action.substring("click:".length());
            int id = top.getResources().getIdentifier(name, "id", app.getPackageName());
            View v = id == 0 ? null : top.findViewById(id);
            if (v == null) {
                throw new AssertionError("no view with id '" + name + "' on " + top.getLocalClassName());
            }
            v.performClick();
        } else if (action.equals("back")) {
            top.onBackPressed();
        } else if (action.startsWith("broadcast:")) {
            app.sendBroadcast(new Intent(action.substring("broadcast:".length())).setPackage(app.getPackageName()));
        } else {
            throw new AssertionError("unknown action " + action);
        }
        settle(app);
    }

    /** Runs what the main looper has, then follows activity starts / finishes like the system. */
    private void settle(Application app) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            start(next);
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            // like the system: create the service and deliver the start command
            Class<? extends Service> cls =
                    Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> sc =
                    Robolectric.buildService(cls, service).create().startCommand(0, ++startId);
            boolean stopped = shadowOf(sc.get()).isStoppedBySelf();
            if (stopped) {
                sc.destroy();
            }
            System.out.println("== service " + cls.getName() + " ran" + (stopped ? " and stopped itself" : ""));
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            done.pause().stop().destroy();
            System.out.println("== finished " + done.get().getClass().getName());
            if (!stack.isEmpty()) {
                stack.peek().restart().start().resume().visible();
                show(stack.peek().get());
            } else {
                System.out.println("== back on the home screen");
            }
        }
    }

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

    private void show(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== screen: " + activity.getClass().getName() + "  title=\"" + activity.getTitle() + "\"");
        dump(activity.findViewById(android.R.id.content), "  ");
        String dir = System.getProperty("launch.screenshots", "");
        if (!dir.isEmpty() && decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File(dir, String.format("%02d-%s.png", ++screenNo, activity.getClass().getSimpleName()));
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("  (screenshot " + out + ")");
        }
    }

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
