/*
 * Walks carol through her first sign-in on a phone-sized screen against a stub server. After each
 * step it signs in again through signIn and reads the server's JSON answer to confirm the server
 * kept the change. The screens are opened in the order the app shows them: set password, profile
 * set-up with the terms dialog on top, the tour, then the feed list. Each server-side effect is
 * awaited by a bounded loop of 50 ms idles before it is asserted. Robolectric does not pass a
 * finished screen's result back by itself, so the test hands the profile and tour results to the
 * set-password screen.
 */
package com.ms.engage;

import static com.ms.engage.TestApp.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.tour.AppIntroAnimation;
import com.ms.engage.ui.MAChangePhotoScreen;
import com.ms.engage.ui.SetPasswordScreen;
import com.ms.engage.ui.TermAndServiceDialog;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.PulsePreferencesUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FirstSignInTest {

    /** The server's answer to carol's sign-in with the password. */
    private static String signIn(StubServer server, String password) throws Exception {
        // The login body carries the password Base64-encoded from its UTF-8 bytes.
        String base64 = Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8));
        // No cookie is sent, so each call is a fresh sign-in and its answer shows what the server
        // holds now.
        return TestApp.text(TestApp.request(server, "POST", "api/login.json", null, "{\"ms_request\":{\"user\":{\"username\":\"carol\",\"password\":\"" + base64 + "\"}}}"));
    }

    /** carol's first sign-in: a new password, the terms of use, her profile and photo, the tour, then the feed list; the server keeps each. */
    @Test
    public void carolSetsHerPasswordAcceptsTheTermsSetsUpHerProfileAndLands() throws Exception {
        // The server is closed at the end of the block even when an assertion fails.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "carol", "carol-pass");
            SetPasswordScreen setPassword = open(SetPasswordScreen.class);
            ((EditText) setPassword.findViewById(R.id.set_pwd_edit)).setText("carol-new-1");
            EditText confirm = setPassword.findViewById(R.id.confirm_pwd_edit);
            // The confirm field is checked only after the first field has text.
            assertTrue(confirm.isEnabled());
            confirm.setText("carol-new-1");
            setPassword.findViewById(R.id.submit_btn).performClick();

            MAChangePhotoScreen profile = open(MAChangePhotoScreen.class);
            // The terms dialog is looked up by its fragment tag on the profile screen; null means
            // it never appeared.
            TermAndServiceDialog terms = (TermAndServiceDialog) profile.getSupportFragmentManager().findFragmentByTag("TOSFragment");
            assertNotNull("the terms of use are not shown", terms);
            assertEquals("Terms of use", ((TextView) terms.requireView().findViewById(R.id.title)).getText().toString());
            terms.requireView().findViewById(R.id.check).performClick();
            terms.requireView().findViewById(R.id.continue1).performClick();
            // Acceptance reaches the server asynchronously, so this polls up to 300 times (about
            // 15 s of idling) and stops as soon as the answer shows it.
            for (int i = 0; i < 300 && !signIn(server, "carol-new-1").contains("\"terms_of_service_accept\":true"); i++)
                TestApp.idle(50);
            // Asserted again because the loop also ends when it runs out without success.
            assertTrue("the server does not keep her acceptance", signIn(server, "carol-new-1").contains("\"terms_of_service_accept\":true"));
            // Any one of these three shows the dialog is gone or going.
            assertTrue(terms.isRemoving() || terms.getDialog() == null || !terms.getDialog().isShowing());

            // her photo: picked in the app's gallery, cropped, uploaded (the test gives the gallery's result; the crop screen's Done crops it)
            TestApp.pickPicture(profile, profile.findViewById(R.id.rounded_image), "carol.jpg");
            String photoUrl = "https://demo.example.test:" + server.port() + "/photos/3.jpg";
            // The stored profile URL defaults to "", so the loop keeps waiting until the upload's
            // answer is saved.
            for (int i = 0; i < 600 && !photoUrl.equals(PulsePreferencesUtility.INSTANCE.get(profile).getString("my_profile_url", "")); i++)
                TestApp.idle(50);
            assertEquals(photoUrl, PulsePreferencesUtility.INSTANCE.get(profile).getString("my_profile_url", ""));

            EditText name = profile.findViewById(R.id.edit_name_txt);
            // The name field is prefilled with the name the server holds.
            assertEquals("Carol Clark", name.getText().toString());
            name.setText("Carol Clarke");
            profile.findViewById(R.id.done_btn).performClick();
            // Done saves the profile first; the screen finishes only afterwards.
            for (int i = 0; i < 600 && !profile.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("the profile set-up does not close", profile.isFinishing());
            // The profile screen's RESULT_OK is handed to the set-password screen so that it moves
            // on.
            shadowOf(setPassword).receiveResult(profile.getIntent(), Activity.RESULT_OK, null);

            AppIntroAnimation tour = open(AppIntroAnimation.class);
            TestApp.findText(tour.getWindow().getDecorView(), "Skip").performClick();
            shadowOf(setPassword).receiveResult(tour.getIntent(), Activity.RESULT_OK, null);
            BaseFeedListActivity feeds = open(BaseFeedListActivity.class);
            for (int i = 0; i < 600 && TestApp.findText(feeds.getWindow().getDecorView(), "Welcome to the demo domain, everyone!") == null; i++)
                TestApp.idle(50);
            assertNotNull("carol's feed list does not load", TestApp.findText(feeds.getWindow().getDecorView(), "Welcome to the demo domain, everyone!"));

            String signIn = signIn(server, "carol-new-1");
            // The answer is the assertion's message, so a failure shows everything the server
            // returned.
            assertTrue(signIn, signIn.contains("\"name\":\"Carol Clarke\"") && signIn.contains("\"image_url\":\"" + photoUrl + "\"") && signIn.contains("\"first_login\":false")
                    && signIn.contains("\"user_already_logged_in\":true"));
        }
    }
}
