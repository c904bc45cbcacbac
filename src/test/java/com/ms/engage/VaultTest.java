package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.vault.VaultActivity;
import com.ms.engage.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class VaultTest {

    private static View waitFor(Activity screen, String text) throws InterruptedException {
        View found = null;
        for (int i = 0; i < 600 && found == null; i++) {
            TestApp.idle(50);
            found = TestApp.findText(screen.getWindow().getDecorView(), text);
        }
        return found;
    }

    /** The server's answer to a request of the signed-in user (the app's session). */
    private static HttpURLConnection call(StubServer server, String method, String path, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://demo.example.test:" + server.port() + "/api/" + path).openConnection();
        http.setRequestMethod(method);
        http.setRequestProperty("Cookie", Utility.getCookie());
        if (body != null) {
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return http;
    }

    /** The vault from the menu asks for the code the server sent; with it the folder and its file show, and search finds it; the code works only once. */
    @Test
    public void theVaultOpensWithTheCodeItSent() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            Intent open = TestApp.openFromMenu(feeds, "Vault");
            assertEquals(VaultActivity.class.getName(), open.getComponent().getClassName());
            VaultActivity vault = Robolectric.buildActivity(VaultActivity.class, open).setup().get();
            assertNotNull("the vault does not say where the code went", waitFor(vault, "alice@demo.example.test"));
            assertNull("the vault is open before the code", TestApp.findText(vault.getWindow().getDecorView(), "Pay stubs"));

            String code = null;
            try (InputStream in = call(server, "GET", "v2/users/notifications.json", null).getInputStream()) {
                JSONArray notices = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("ms_response").getJSONArray("notifications");
                for (int i = 0; i < notices.length() && code == null; i++) {
                    String text = notices.getJSONObject(i).getString("message");
                    if (text.startsWith("Your vault verification code is "))
                        code = text.substring(text.length() - 6);
                }
            }
            assertNotNull("the server sent no code", code);
            ((EditText) vault.findViewById(R.id.codeEdit)).setText(code);
            vault.findViewById(R.id.verifyBtn).performClick();
            View folder = waitFor(vault, "Pay stubs");
            assertNotNull("the code does not open the vault", folder);
            assertNull("the folders are said to be none", TestApp.findText(vault.getWindow().getDecorView(), vault.getString(R.string.str_no_data_available)));
            while (!folder.hasOnClickListeners())
                folder = (View) folder.getParent();
            folder.performClick();
            assertNotNull("the folder does not show its file", waitFor(vault, "March pay stub.txt"));
            assertNull("the files are said to be none", TestApp.findText(vault.getWindow().getDecorView(), vault.getString(R.string.str_no_data_available)));
            assertNull("Bob's file shows in Alice's vault", TestApp.findText(vault.getWindow().getDecorView(), "Bob's"));

            vault.isSearchUIEnable(true);
            vault.searchOnServer("march");
            assertNotNull("the search does not find the file", waitFor(vault, "March pay stub.txt"));

            HttpURLConnection again = call(server, "PUT", "v2/vaults/accept_two_fa.json",
                    "{\"ms_request\":{\"validationCode\":\"" + code + "\",\"vault_2fa_type\":\"EMAIL\"}}");
            try (InputStream in = again.getInputStream()) {
                assertTrue("the code is taken twice", new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("INVALID_CODE"));
            }
        }
    }
}
