package com.ms.engage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ms.engage.communication.PushService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.LoginView;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.json.JSONObject;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/** The app under Robolectric as a user meets it: a device on the internet, the launcher, the sign-in screen. */
final class TestApp {
    private TestApp() {
    }

    static void connectToInternet(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
    }

    /** Launches the app as the launcher does, with the push service it starts, and returns the sign-in screen it opens. */
    static LoginView openSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        connectToInternet(app);
        Robolectric.buildActivity(Engage.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(LoginView.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    static void signIn(LoginView login, StubServer server, String user, String password) {
        ((EditText) login.findViewById(R.id.domain_edit)).setText("demo.example.test:" + server.port());
        ((EditText) login.findViewById(R.id.user_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Runs the main looper while the app's threads work. */
    static void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a screen is started (null after 30 s). */
    static Intent nextScreen() throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null)
                return next;
        }
        return null;
    }

    /** Opens the menu behind the bottom bar's More cell and taps the item with the label; returns the screen it starts. */
    static Intent openFromMenu(BaseActivity screen, String label) {
        View bar = screen.findViewById(R.id.bottomListView);
        ((View) findText(bar, screen.getString(R.string.str_more)).getParent()).performClick();
        for (int frame = 0; frame < 100 && screen.mMenuDrawer.getDrawerState() != MenuDrawer.STATE_OPEN; frame++) {
            screen.mMenuDrawer.computeScroll(); // the drawer slides in, a frame at a time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        ListView menu = screen.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view);
        int position = menu.getPositionForView(findText(menu, label));
        menu.performItemClick(menu.getChildAt(position - menu.getFirstVisiblePosition()), position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the bottom bar's cell with the label; returns the screen it starts once the cell's press animation ends (null if none). */
    static Intent openFromBar(BaseActivity screen, String label) {
        while (shadowOf(screen).getNextStartedActivity() != null)
            ; // screens started before the tap
        ((View) findText(screen.findViewById(R.id.bottomListView), label).getParent()).performClick();
        Intent next = null;
        for (int frame = 0; frame < 100 && next == null; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    /** A request of another user, from his own device: signs him in and sends it; the answer's ms_response. */
    static JSONObject asUser(StubServer server, String user, String password, String method, String path, String body) throws Exception {
        String login = "{\"ms_request\":{\"user\":{\"username\":\"" + user + "\",\"password\":\""
                + Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)) + "\"}}}";
        String cookie = request(server, "POST", "api/login.json", null, login).getHeaderField("Set-Cookie").split(";")[0];
        try (InputStream in = request(server, method, "api/" + path, cookie, body).getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ms_response");
        }
    }

    /** A request to the stand-in server (path from its root) as a browser or another client sends it; redirects are not followed. */
    static HttpURLConnection request(StubServer server, String method, String path, String cookie, String body) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL("https://demo.example.test:" + server.port() + "/" + path).openConnection();
        request.setInstanceFollowRedirects(false);
        request.setRequestMethod(method);
        if (cookie != null)
            request.setRequestProperty("Cookie", cookie);
        if (body != null) {
            request.setDoOutput(true);
            try (OutputStream out = request.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return request;
    }

    /** The text of an answer, an error's too. */
    static String text(HttpURLConnection answer) throws IOException {
        return new String((answer.getResponseCode() >= 400 ? answer.getErrorStream() : answer.getInputStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The shown text view under the view whose text contains the text, or null. */
    static TextView findText(View view, String text) {
        if (!view.isShown())
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Runs the main looper (and its clock) until a shown text view under the root holds the text; null after about 30 s. */
    static TextView waitForText(View root, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 600 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            found = findText(root, text);
            Thread.sleep(30);
        }
        return found;
    }

    /** Runs the main looper (and its clock) while a shown text view under the root holds the text; the view still showing it after about 30 s, else null. */
    static TextView waitForNoText(View root, String text) throws InterruptedException {
        TextView found = findText(root, text);
        for (int i = 0; i < 600 && found != null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
            found = findText(root, text);
        }
        return found;
    }

    /** Runs the main looper (and its clock) until the screen shows the text. */
    static TextView waitForText(Activity screen, String text) throws InterruptedException {
        return waitForText(screen.getWindow().getDecorView(), text);
    }

    /** Taps a link to the path on the company's site, as a post or a page shows it; the screen it opens is the next started. */
    static void openLink(Activity from, String path) {
        new LinkifyWithMangoApps(from, new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Engage.domain + "." + Engage.url + path))).handleLinkifyText();
    }
}
