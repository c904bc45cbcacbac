package com.ms.engage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.communication.PushService;
import com.ms.engage.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does, on the stand-in server: the launcher screen, the sign-in screen,
 * then signs in (-Duser, -Dpassword; alice by default) and opens the screen that sign-in leads to.
 * Prints each screen (its activity and the texts it shows) and saves a PNG of it under
 * app/target/screens. Not a test (its name does not end in Test): the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngageRunner {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File("target/screens");
    private int shown;

    @Test
    public void run() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestDevice.connectToInternet(app);
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            show(Robolectric.buildActivity(Engage.class, launcher).setup().get());
            Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

            Activity login = show(Robolectric.buildActivity(Class.forName(nextScreen().getComponent().getClassName())
                    .asSubclass(Activity.class), shadowOf(app).getNextStartedActivity()).setup().get());
            ((EditText) login.findViewById(R.id.domain_edit)).setText("demo.example.test:" + server.port());
            ((EditText) login.findViewById(R.id.user_edit)).setText(System.getProperty("user", "alice"));
            ((EditText) login.findViewById(R.id.password_edit)).setText(System.getProperty("password", "alice-pass"));
            show(login);
            login.findViewById(R.id.login_btn).performClick();

            Intent next = nextScreen();
            if (next == null) {
                show(login);
                return;
            }
            Activity landing = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            idle(3000);
            show(landing);
        }
    }

    /** Runs the main looper while the app's threads work, until a screen is started (null after 10 s). */
    private Intent nextScreen() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(50);
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null)
                return next;
        }
        return null;
    }

    private void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        shown++;
        System.out.println("screen " + shown + ": " + activity.getClass().getName() + " " + texts);
        screens.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, shown + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0)
                text = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
