package com.ms.engage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ms.engage.ui.LoginView;
import com.ms.engage.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    private final File screens = new File("target/screens");
    private int shown;

    @Test
    public void run() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            LoginView login = TestApp.openSignIn();
            show(Engage.getInstance());
            show(login);
            TestApp.signIn(login, server, System.getProperty("user", "alice"), System.getProperty("password", "alice-pass"));
            show(login);
            Intent next = TestApp.nextScreen();
            if (next == null) {
                show(login);
                return;
            }
            Activity landing = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            TestApp.idle(3000);
            show(landing);
        }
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
