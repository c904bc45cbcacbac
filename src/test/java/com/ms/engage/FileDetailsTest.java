package com.ms.engage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AttachmentDownloadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FileDetailsTest {

    /** Runs the main looper (and its clock) until the activity shows the text. */
    private static TextView waitForText(Activity activity, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 200 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            found = TestApp.findText(activity.getWindow().getDecorView(), text);
            Thread.sleep(30);
        }
        return found;
    }

    /** A file link opens the file's details screen under the file's name from the server. */
    @Test
    public void aFileLinkShowsTheFilesDetails() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            // as mangoapps://doc?id=22 opens it (MAIntentChooserActivity)
            Intent link = new Intent(RuntimeEnvironment.getApplication(), AttachmentDownloadView.class)
                    .putExtra("doc_id", "22").putExtra("FROM_LINK", true);
            AttachmentDownloadView details = Robolectric.buildActivity(AttachmentDownloadView.class, link).setup().get();
            assertNotNull("the details screen does not show welcome.txt", waitForText(details, "welcome.txt"));
        }
    }
}
