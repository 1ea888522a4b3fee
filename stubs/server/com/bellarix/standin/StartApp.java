// The README's start command (not a test): the stand-in server on a free loopback port and the app under Robolectric,
// launched from the manifest's MAIN/LAUNCHER activity; the person's part (phone and password) comes from the command line.
package com.bellarix.standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bellarix.UI.R;
import com.bellarix.UI.ui.user.LoginActivity;
import com.dalberia.parent.ui.GuideAnimActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** {@code StartApp PHONE PASSWORD}: prints each screen's texts and writes it to {@code target/screen-N.png}. */
public final class StartApp {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StartApp PHONE PASSWORD   (seeded: 13800000001 123456)");
            System.exit(2);
        }
        StandInServer server = StandInServer.start(0);
        System.setProperty("bbg.server", server.root());
        System.setProperty("bbg.start.phone", args[0]);
        System.setProperty("bbg.start.password", args[1]);
        System.out.println("stand-in server: " + server.root());
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's process under Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    @LooperMode(LooperMode.Mode.PAUSED)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        private int shown;

        @Test
        public void start() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            while (true) {
                Intent next = shadowOf(launcher).getNextStartedActivityForResult() == null ? null
                        : shadowOf(launcher).getNextStartedActivity();
                if (next == null) { // logging in with the saved account
                    settle(launcher::isFinishing);
                    next = shadowOf(launcher).getNextStartedActivity();
                }
                Activity screen = open(next);
                if (screen instanceof GuideAnimActivity) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the animation ends
                    show(screen);
                    screen.findViewById(R.id.in).performClick();
                } else if (screen instanceof LoginActivity) {
                    ((EditText) screen.findViewById(R.id.etAccount)).setText(System.getProperty("bbg.start.phone"));
                    ((EditText) screen.findViewById(R.id.etPassword)).setText(System.getProperty("bbg.start.password"));
                    show(screen);
                    screen.findViewById(R.id.btLogin).performClick();
                    settle(() -> screen.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
                    if (!screen.isFinishing()) {
                        System.out.println("login refused: " + ShadowToast.getTextOfLatestToast());
                        return;
                    }
                } else {
                    settle(() -> false); // the hub's replies arrive
                    show(screen);
                    return;
                }
                shadowOf(launcher).receiveResult(next, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }

        @SuppressWarnings("unchecked")
        private static Activity open(Intent intent) throws Exception {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        }

        /** Lets replies reach the main thread until the condition holds, at most 3 s. */
        private static void settle(Callable<Boolean> done) throws Exception {
            for (long end = System.currentTimeMillis() + 3000; !done.call() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }

        private void show(Activity screen) throws Exception {
            View root = screen.getWindow().getDecorView();
            List<String> texts = new ArrayList<String>();
            collect(root, texts);
            File png = new File("target", "screen-" + (++shown) + ".png");
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== " + screen.getClass().getSimpleName() + " (" + png + ")");
            System.out.println("   " + String.join(" | ", texts));
        }

        private static void collect(View v, List<String> texts) {
            if (!v.isShown()) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
                TextView t = (TextView) v;
                texts.add(t.getTransformationMethod() instanceof PasswordTransformationMethod
                        ? "******" : t.getText().toString().trim());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    collect(((ViewGroup) v).getChildAt(i), texts);
                }
            }
        }
    }
}
