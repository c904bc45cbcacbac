/*
 * These Robolectric tests drive the learning screens against a StubServer that each test starts
 * and closes. Each test signs alice in, builds the landing feed from the intent that sign-in
 * started, and reaches a learning page, either through a link or through her own profile. The two
 * helpers carry the shared steps. openPreview taps a list row, builds CertificatePreviewActivity
 * from the intent the tap recorded, and polls until its PDF viewer fragment reports the file
 * downloaded. chooseFromMenu opens the preview's header popup and clicks the item whose text
 * matches the label.
 */
package com.ms.engage;

import static com.ms.engage.LearningHomeTest.openLink;
import static com.ms.engage.TestApp.row;
import static com.ms.engage.TestApp.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.ms.engage.ui.SelfProfileView;
import com.ms.engage.ui.learns.SelectLearnSkillActivity;
import com.ms.engage.ui.learns.fragments.MyGoalFragment;

import androidx.appcompat.app.AlertDialog;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.learns.AddTranscriptActivity;
import com.ms.engage.ui.learns.CertificatePreviewActivity;
import com.ms.engage.ui.learns.LMSActivity;
import com.ms.engage.widget.MAPdfViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen
public class CertificatesTest {

    /** The certificates tab lists the completed course's certificate; its preview downloads the PDF the server makes. */
    @Test
    public void aCertificateIsListedAndItsPdfDownloaded() throws Exception {
        // Try-with-resources closes the server when the test ends, even when an assertion fails
        // first.
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            // The landing activity is built from the intent that sign-in started, so it gets
            // whatever extras sign-in passed.
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            LMSActivity certificates = openLink(landing, "/learn/my_certificates");
            // waitForText gives null when the text never shows, which the assertion below turns
            // into a failure message.
            TextView certificate = waitForText(certificates, "Code review practice");
            assertNotNull("the certificates do not show the completed course's", certificate);
            MAPdfViewer pdf = openPreview(certificates, certificate, "certificate");
            // The stored download path is a URI string, so Uri.parse(...).getPath() turns it into
            // a file path. ISO-8859-1 maps each byte to exactly one char, so the binary PDF
            // survives the conversion and the "%PDF" header check compares raw bytes.
            String text = new String(Files.readAllBytes(new File(Uri.parse(pdf.getMFile().localStorageDownloadedPath).getPath()).toPath()), StandardCharsets.ISO_8859_1);
            assertTrue("the PDF is not alice's certificate: " + text, text.startsWith("%PDF") && text.contains("Alice Archer completed Code review practice"));
        }
    }

    /** A transcript generated from a template and the default period shows in the transcripts. */
    @Test
    public void aTranscriptIsGenerated() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            LMSActivity transcripts = openLink(landing, "/learn/my_transcripts");
            TestApp.idle(300);
            // The add icon starts AddTranscriptActivity for a result. The shadow records the start
            // instead of launching anything, so the test builds the activity itself from the
            // recorded intent.
            transcripts.getAddIcon().performClick();
            IntentForResult add = shadowOf(transcripts).getNextStartedActivityForResult();
            assertEquals(AddTranscriptActivity.class.getName(), add.intent.getComponent().getClassName());
            AddTranscriptActivity generate = Robolectric.buildActivity(AddTranscriptActivity.class, add.intent).setup().get();
            TextView template = waitForText(generate, "Learning record");
            assertNotNull("the transcript templates do not show", template);
            // row() climbs from the template's text to its list row, and the row is what takes the
            // tap.
            row(template).performClick();
            generate.findViewById(R.id.btnLayout).performClick(); // next: the period
            TestApp.idle(300);
            generate.findViewById(R.id.btnLayout).performClick(); // generate
            // A longer pause than between the steps, so the generate request can finish before the
            // confirmation dialog is read.
            TestApp.idle(500);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The transcripts link is opened again, giving a fresh list that shows what the server
            // now holds rather than the earlier screen.
            LMSActivity after = openLink(landing, "/learn/my_transcripts");
            TextView generated = waitForText(after, "Learning record");
            assertNotNull("the transcripts do not show the one generated", generated);

            // its preview downloads the PDF, shares it and deletes the transcript
            CertificatePreviewActivity preview = (CertificatePreviewActivity) openPreview(after, generated, "transcript").requireActivity();
            // Share from the header's more menu.
            chooseFromMenu(preview, preview.getString(R.string.str_share));
            // The started intent is a chooser, and the real ACTION_SEND intent sits inside it
            // under EXTRA_INTENT.
            Intent chooser = shadowOf(preview).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("application/pdf", share.getType());
            assertNotNull("the share holds no file", share.getParcelableExtra(Intent.EXTRA_STREAM));
            // Delete asks for confirmation first, and the next line accepts it.
            chooseFromMenu(preview, preview.getString(R.string.str_delete));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Polls up to 300 times with 50 ms idles, about 15 seconds, because the preview closes
            // only after the server answers the delete.
            for (int i = 0; i < 300 && !preview.isFinishing(); i++)
                TestApp.idle(50);
            assertTrue("the preview stays after the transcript is deleted", preview.isFinishing());
            // A fresh request as alice checks the server's own list, independent of anything the
            // app has cached.
            assertEquals("the server keeps the deleted transcript", 0,
                    TestApp.asUser(server, "alice", "alice-pass", "GET", "v2/learn/transcripts.json", null).getJSONArray("transcripts").length());
        }
    }

    /** Opens the preview of the list's row that holds the view, as the user lets the app keep files; its PDF viewer once the PDF is downloaded. */
    private static MAPdfViewer openPreview(LMSActivity list, TextView shown, String what) throws InterruptedException {
        // Tapping the row is expected to start CertificatePreviewActivity, and the shadow records
        // that intent.
        row(shown).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CertificatePreviewActivity.class.getName(), open.getComponent().getClassName());
        // The media permissions are granted before the preview is built, so its setup already
        // finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        CertificatePreviewActivity preview = Robolectric.buildActivity(CertificatePreviewActivity.class, open).setup().get();
        // The PDF viewer is looked up by its fragment tag "MA_PDF".
        MAPdfViewer pdf = (MAPdfViewer) preview.getSupportFragmentManager().findFragmentByTag("MA_PDF");
        // getMFile() is tested for null first, because the file object can be absent until the
        // preview has loaded. The loop stops at 300 rounds of 50 ms.
        for (int i = 0; i < 300 && (pdf.getMFile() == null || !pdf.getMFile().isDownloaded); i++)
            TestApp.idle(50);
        assertTrue("the " + what + "'s PDF is not downloaded", pdf.getMFile().isDownloaded);
        return pdf;
    }

    /** Taps the item of the header's more menu. */
    private static void chooseFromMenu(CertificatePreviewActivity preview, String label) throws InterruptedException {
        // This opens the popup, and the idle lets it show before the latest popup window is read.
        preview.findViewById(R.id.image_action_btn).performClick();
        TestApp.idle(100);
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.more_option_list);
        // The item's position comes from the view that shows the label, so the order of the menu
        // items does not matter.
        int position = menu.getPositionForView(TestApp.findText(menu, label));
        // The position doubles as the item id, which the click handler receives along with it.
        menu.performItemClick(menu.getChildAt(position), position, position);
    }

    /** On one's own profile's learning, a skill picked from the goals page brings the recommended courses. */
    @Test
    public void aPickedSkillBringsRecommendedCourses() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            // one's own profile on its learning, as a row of the staff's learning opens it
            Intent intent = new Intent(landing, SelfProfileView.class).putExtra("felixId", Engage.felixId)
                    .putExtra("currentTabNumber", 1).putExtra("openLearnModule", true).putExtra("FROM_LINK", true);
            // The intent's extras ask the profile to open on its learning tab, as a link would.
            SelfProfileView profile = Robolectric.buildActivity(SelfProfileView.class, intent).setup().get();
            TestApp.idle(300);
            // The goals page is found by type among the profile's fragments. If there were
            // several, the last one would win.
            MyGoalFragment goals = null;
            for (Fragment fragment : profile.getSupportFragmentManager().getFragments())
                if (fragment instanceof MyGoalFragment)
                    goals = (MyGoalFragment) fragment;
            assertNotNull("the learning has no goals page", goals);
            // Tapping the skill list is expected to start SelectLearnSkillActivity for a result.
            goals.requireView().findViewById(R.id.select_skill_list).performClick();
            IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(SelectLearnSkillActivity.class.getName(), pick.intent.getComponent().getClassName());
            SelectLearnSkillActivity skills = Robolectric.buildActivity(SelectLearnSkillActivity.class, pick.intent).setup().get();
            // The first chip in the chip group is picked, and its text is checked on the goals
            // page below.
            Chip skill = (Chip) ((ViewGroup) skills.findViewById(R.id.chipGroupParent)).getChildAt(0);
            skill.performClick();
            // Back ends the picker, and the following line reads the result code and intent it
            // set.
            skills.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The result is delivered by hand against the recorded request intent, since
            // Robolectric does not return it to the profile on its own.
            shadowOf(profile).receiveResult(pick.intent, shadowOf(skills).getResultCode(), shadowOf(skills).getResultIntent());

            assertNotNull("the goals do not show the skill picked", waitForText(goals.requireView(), skill.getText().toString()));
            assertNotNull("the goals recommend no course", waitForText(goals.requireView(), "Fire safety basics"));
        }
    }
}
