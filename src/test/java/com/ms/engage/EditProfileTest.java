/*
 * Drives the self-profile screen and its section editor in Robolectric against a local server
 * started on a free port. Each test signs a user in and opens the profile activity with the
 * signed-in id. When a click starts another screen, the test takes that intent from the activity's
 * shadow and builds the activity itself, so each step relies on the click before it having started
 * exactly that screen. After a save, the test checks the server by reading the user back through
 * the API, then hands the editor's intent back to the profile as a result and checks what the
 * profile shows. Waits are polling loops over idle time rather than fixed sleeps.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.EditProfileScreen;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.ui.SignaturePadActivity;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.Utility;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Fixes the emulated screen size so the profile's recycler lays out the same cards on every run;
 * the scrollToPosition calls below depend on the target card being bound once it is scrolled to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EditProfileTest {

    /** Signs alice in and opens her profile with its Edit on. */
    private static SelfProfileView openMyProfileInEditMode(StubServer server) throws InterruptedException {
        // Sign-in and the following screen run before Engage.felixId is read below, so the profile
        // intent carries the id as it stands after sign-in.
        TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
        TestApp.nextScreen();
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), SelfProfileView.class).putExtra("felixId", Engage.felixId);
        SelfProfileView profile = Robolectric.buildActivity(SelfProfileView.class, mine).setup().get();
        // The loaded profile text must be on screen before Edit is clicked, so the edit buttons
        // exist on bound cards.
        assertNotNull(TestApp.waitForText(profile, "Team lead"));
        profile.findViewById(R.id.action_btn).performClick();
        return profile;
    }

    /** My profile's Edit, a section's editor (its social handles kept as one text, before its other fields): a field typed, a skill picked from the domain's, saved, kept and shown; its required kid kept and shown when the editor opens again. */
    @Test
    public void myProfilesSectionIsEditedKeptAndShown() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            // Seeds the section through the API before the UI reads it: an empty social handles
            // value and a one-item kid list. The later reads can then show that the UI save left
            // the kid value in place.
            TestApp.asUser(server, "alice", "alice-pass", "PUT", "v2/users/1/update_profile.json",
                    "{\"ms_request\":{\"full_profile\":{\"professional_bio\":{\"social_media_handles\":{\"value\":\"\"},\"kid\":{\"value\":[\"Ann\"]}}}}}");
            SelfProfileView profile = openMyProfileInEditMode(server);
            RecyclerView cards = profile.findViewById(R.id.expandable_list_recycler);
            // waitForText only finds views that are bound, so the card is scrolled to before it is
            // searched.
            cards.scrollToPosition(1); // the card under my profile's header
            TextView section = TestApp.waitForText(cards, "Professional Bio");
            ((View) section.getParent()).findViewById(R.id.edit).performClick();
            // The profile only records the editor intent; nothing starts it, so the test builds
            // the editor from it on the next lines.
            Intent editor = shadowOf(profile).getNextStartedActivity();
            // The key extra names the section the editor opens, here the Professional Bio card.
            assertEquals("professional_bio", editor.getStringExtra("key"));
            EditProfileScreen edit = Robolectric.buildActivity(EditProfileScreen.class, editor).setup().get();

            ((TextInputLayout) edit.findViewById("skill".hashCode())).getEditText().performClick();
            assertNotNull("the domain's skills are not offered", TestApp.waitForText(edit, "Kotlin")); // v2/skills
            // After idling, the entry is looked up again instead of reusing the view found above,
            // so the click lands on whatever view shows Kotlin once the picker has settled.
            TestApp.idle(1000);
            TestApp.waitForText(edit, "Kotlin").performClick();
            edit.findViewById(R.id.action_btn).performClick(); // back to the section with the skill
            // The same action button first closed the picker; the skill field must now hold the
            // picked value before the summary is typed and the section saved.
            assertEquals("Kotlin", ((TextInputLayout) edit.findViewById("skill".hashCode())).getEditText().getText().toString());
            ((TextInputLayout) edit.findViewById("summary".hashCode())).getEditText().setText("Writes the release notes");
            edit.findViewById(R.id.action_btn).performClick(); // save
            // Polls up to 600 times at 50 ms of idle each, about 30 seconds, and stops as soon as
            // the editor is finishing after its save.
            for (int i = 0; i < 600 && !edit.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("the saved profile does not close its editor", edit.isFinishing());

            // Reads the user back as bob, a different account, and turns the whole answer into one
            // string so plain substring checks can find each value.
            String kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/users/1.json?new_profile=true", null).toString();
            // The full body is the failure message, so a missing value shows what the server did
            // return; Ann being present shows the seeded kid survived the UI save.
            assertTrue(kept, kept.contains("Writes the release notes") && kept.contains("Kotlin") && kept.contains("Ann"));
            // Gives the profile the editor's intent back with result code 0 and no data; the
            // checks below expect the profile to show the saved values after that return.
            shadowOf(profile).receiveResult(editor, 0, null);
            cards.scrollToPosition(1);
            assertNotNull("my profile does not show the new summary", TestApp.waitForText(profile, "Writes the release notes"));
            assertNotNull("my profile does not show the new skill", TestApp.waitForText(profile, "Kotlin"));
            // Scrolled again before the card is looked up, because the card was rebound after the
            // result.
            cards.scrollToPosition(1);
            ((View) TestApp.waitForText(cards, "Professional Bio").getParent()).findViewById(R.id.edit).performClick();
            edit = Robolectric.buildActivity(EditProfileScreen.class, shadowOf(profile).getNextStartedActivity()).setup().get();
            // findText does not wait: the kept kid must be shown as soon as the reopened editor is
            // set up.
            assertNotNull("the editor opened again does not show the kept kid", TestApp.findText(edit.getWindow().getDecorView(), "Ann"));
        }
    }

    /** My photo changed from my profile: picked in the app's gallery, cropped, uploaded (the test gives the gallery's result; the crop screen's Done crops it); my user's later answers carry it. */
    @Test
    public void myPhotoIsChangedFromMyProfile() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // Unlike the helper above, the profile is opened without turning on Edit; the photo is
            // changed from the plain profile.
            Intent mine = new Intent(RuntimeEnvironment.getApplication(), SelfProfileView.class).putExtra("felixId", Engage.felixId);
            SelfProfileView profile = Robolectric.buildActivity(SelfProfileView.class, mine).setup().get();
            TestApp.pickPicture(profile, profile.findViewById(R.id.profile_img), "alice.jpg");
            // The server is started on port 0, so the expected photo URL is built from the port it
            // actually got.
            String photoUrl = "https://demo.example.test:" + server.port() + "/photos/1.jpg";
            // Polls the stored my_profile_url preference, which defaults to empty, for up to about
            // 30 seconds until it matches the uploaded photo's URL.
            for (int i = 0; i < 600 && !photoUrl.equals(PulsePreferencesUtility.INSTANCE.get(profile).getString("my_profile_url", "")); i++)
                TestApp.idle(50);
            assertEquals(photoUrl, PulsePreferencesUtility.INSTANCE.get(profile).getString("my_profile_url", ""));
            // a later answer of my user (here as bob sees it) carries the photo
            JSONObject seen = TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/users/1.json", null).getJSONObject("user");
            assertEquals(photoUrl, seen.getString("photo"));
            // N is the flag the server returns once the user no longer has its default photo.
            assertEquals("N", seen.getString("has_default_photo"));
        }
    }

    /** Opens the editor of my profile's card with the title (the card so many from the last), types each value into its field of the editor's first card and saves. */
    private static void editCard(SelfProfileView profile, RecyclerView cards, String title, int fromLast, Object... fieldsAndValues) throws InterruptedException {
        // Scroll target counts back from the last card: with 10 cards and fromLast 2, position 10
        // - 1 - 2 = 7 is bound.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1 - fromLast);
        ((View) TestApp.waitForText(cards, title).getParent()).findViewById(R.id.edit).performClick();
        Intent editor = shadowOf(profile).getNextStartedActivity();
        EditProfileScreen edit = Robolectric.buildActivity(EditProfileScreen.class, editor).setup().get();
        // fieldsAndValues is read in pairs, an Integer view id at even indexes and its String
        // value at the next one; the array must have an even length or the value read at i + 1
        // throws.
        for (int i = 0; i < fieldsAndValues.length; i += 2)
            ((TextInputLayout) edit.findViewById((Integer) fieldsAndValues[i])).getEditText().setText((String) fieldsAndValues[i + 1]);
        edit.findViewById(R.id.action_btn).performClick(); // save
        for (int i = 0; i < 600 && !edit.isFinishing(); i++)
            TestApp.idle(50);
        assertTrue("the saved " + title + " does not close its editor", edit.isFinishing());
        // Returning the editor's intent to the profile lets the next editCard call find the
        // updated cards.
        shadowOf(profile).receiveResult(editor, 0, null);
    }

    /** My education, experience and address, each from its card's Edit on my profile: a school, an employer and an address typed into the editors' cards, kept and shown. */
    @Test
    public void myEducationExperienceAndAddressAreEditedKeptAndShown() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            SelfProfileView profile = openMyProfileInEditMode(server);
            RecyclerView cards = profile.findViewById(R.id.expandable_list_recycler);
            // Offsets 2, 1 and 0 take Education, Experience and Addresses as the last three cards,
            // in that order. Each call saves and returns before the next editor opens.
            editCard(profile, cards, "Education", 2, R.id.employer, "State University"); // the school
            editCard(profile, cards, "Experience", 1, R.id.employer, "Initech");
            editCard(profile, cards, "Addresses", 0, R.id.addr_line1, "12 Main Street", R.id.addr_city, "Springfield", R.id.addr_zip, "01101");

            String kept = TestApp.asUser(server, "bob", "bob-pass", "GET", "v2/users/1.json?new_profile=true", null).toString();
            assertTrue(kept, kept.contains("State University") && kept.contains("Initech") && kept.contains("12 Main Street"));
            // These scroll positions match the offsets used above: count - 3 for Education, count
            // - 2 for Experience and count - 1 for Addresses.
            cards.scrollToPosition(cards.getAdapter().getItemCount() - 3);
            assertNotNull("my profile does not show the school", TestApp.waitForText(profile, "State University"));
            cards.scrollToPosition(cards.getAdapter().getItemCount() - 2);
            assertNotNull("my profile does not show the employer", TestApp.waitForText(profile, "Initech"));
            cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
            assertNotNull("my profile does not show the address", TestApp.waitForText(profile, "12 Main Street"));

            // its state picked on its card and kept; then a country picked on a card added below it, the edit discarded: its state stays
            EditProfileScreen edit = openAddresses(profile, cards);
            ((TextInputLayout) edit.findViewById(R.id.addr_state)).getEditText().performClick();
            // The state field opens a list alert, and the value is picked from it by its exact
            // text.
            pickFromList("Massachusetts");
            edit.findViewById(R.id.action_btn).performClick(); // save
            // Unlike the bounded loops above, the wait here goes through TestApp.await on the
            // editor finishing.
            TestApp.await(edit::isFinishing);
            // edit.getIntent() is the intent the profile started, so the result matches the
            // request the profile made.
            shadowOf(profile).receiveResult(edit.getIntent(), 0, null);
            edit = openAddresses(profile, cards);
            edit.findViewById(R.id.image_action_btn).performClick(); // a new card
            // Child 1 of the parent layout is taken as the card just added, with the saved address
            // as child 0.
            ViewGroup addresses = edit.findViewById(R.id.parent);
            ((TextInputLayout) addresses.getChildAt(1).findViewById(R.id.addr_country)).getEditText().performClick();
            pickFromList("Canada");
            // The back key goes straight to the editor's onKeyDown; with an unsaved change, the
            // editor is expected to show the dialog clicked next.
            edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick(); // Discard
            shadowOf(profile).receiveResult(edit.getIntent(), 0, null);
            edit = openAddresses(profile, cards);
            // The saved state must be unchanged after the discarded edit on the added card.
            assertEquals("Massachusetts", ((TextInputLayout) edit.findViewById(R.id.addr_state)).getEditText().getText().toString());
        }
    }

    /** Opens the editor of my profile's Addresses card. */
    private static EditProfileScreen openAddresses(SelfProfileView profile, RecyclerView cards) throws InterruptedException {
        // The Addresses card is the last card, so scrolling to the last position binds it before
        // it is searched.
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        ((View) TestApp.waitForText(cards, "Addresses").getParent()).findViewById(R.id.edit).performClick();
        return Robolectric.buildActivity(EditProfileScreen.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /** Taps the item of the list the latest alert shows. */
    private static void pickFromList(String item) {
        // The latest dialog must be an androidx AlertDialog; any other dialog type makes this cast
        // throw.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every position whose adapter item equals the text is clicked, and the loop does not stop
        // at the first match; if nothing matches, nothing is clicked and no error is raised.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(list.getAdapter().getItem(i)))
                list.performItemClick(null, i, i);
        // Runs the main looper's pending tasks so the item click's handlers finish before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** My signature from my profile's Overview editor: strokes drawn on the pad, uploaded (/fu{id}), saved, kept with its bytes and shown on my profile. */
    @Test
    public void mySignatureIsDrawnKeptAndShown() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            SelfProfileView profile = openMyProfileInEditMode(server);
            RecyclerView cards = profile.findViewById(R.id.expandable_list_recycler);
            // The Overview card's edit1 button must be bound at position 0 and shown, which
            // happens only after the profile loads in edit mode.
            TestApp.await(() -> cards.findViewHolderForAdapterPosition(0) != null && cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit1).isShown());
            cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit1).performClick(); // the Overview card's Edit
            Intent editor = shadowOf(profile).getNextStartedActivity();
            assertEquals("overview", editor.getStringExtra("key"));
            EditProfileScreen edit = Robolectric.buildActivity(EditProfileScreen.class, editor).setup().get();
            // The signature entry starts the pad for a result, so its intent is read with
            // getNextStartedActivityForResult, which also keeps the request.
            TestApp.waitForText(edit, "Edit signature").performClick();
            IntentForResult drawing = shadowOf(edit).getNextStartedActivityForResult();
            SignaturePadActivity pad = Robolectric.buildActivity(SignaturePadActivity.class, drawing.intent).setup().get();
            View sheet = pad.findViewById(R.id.signaturePad);
            // Every event shares this down time; each move's event time is offset by its x value.
            long down = SystemClock.uptimeMillis();
            sheet.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 120, 0));
            // Thirteen moves from x 60 to 300 in steps of 20 draw a zigzag stroke: y = 120 + (x %
            // 80) - 40, so x 60 gives 140, x 80 gives 80 and x 100 gives 100.
            for (int x = 60; x <= 300; x += 20)
                sheet.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, 120 + (x % 80) - 40, 0));
            sheet.dispatchTouchEvent(MotionEvent.obtain(down, down + 320, MotionEvent.ACTION_UP, 320, 100, 0));
            pad.findViewById(R.id.action_btn).performClick(); // Apply: the drawing is uploaded
            TestApp.await(pad::isFinishing);
            assertTrue("the uploaded signature does not close the pad", pad.isFinishing());
            // The pad's own result code and URL extra are checked before they are passed to the
            // editor.
            assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
            String url = shadowOf(pad).getResultIntent().getStringExtra("url");
            // The editor gets the pad's intent and result, just as the framework would deliver
            // them, so it can save the signature URL with the rest of the Overview.
            shadowOf(edit).receiveResult(drawing.intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
            edit.findViewById(R.id.action_btn).performClick(); // save
            TestApp.await(edit::isFinishing);
            assertTrue("the saved signature does not close its editor", edit.isFinishing());

            JSONArray overview = TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/users/1.json?new_profile=true", null)
                    .getJSONObject("user").getJSONArray("full_profile").getJSONObject(0).getJSONArray("fields");
            // The signature is read as the third field of the first full-profile section; the
            // check depends on that field order.
            assertEquals("the server does not keep the signature", url, overview.getJSONObject(2).getString("value"));
            // The request path starts at api/ within the returned URL and is sent with the app's
            // session cookie; if the URL had no api/, indexOf would return -1 and substring would
            // throw.
            HttpURLConnection image = TestApp.request(server, "GET", url.substring(url.indexOf("api/")), Utility.getCookie(), null);
            assertTrue("the signature's bytes are not kept", image.getResponseCode() == 200 && image.getInputStream().readAllBytes().length > 0);
            shadowOf(profile).receiveResult(editor, 0, null);
            cards.scrollToPosition(0);
            TextView signature = TestApp.waitForText(cards, "Signature");
            assertNotNull("my profile does not show my signature", signature);
            // The Signature row must show an image, not only its label.
            assertTrue(((View) signature.getParent()).findViewById(R.id.image).isShown());
        }
    }
}
