package com.ms.engage;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AttachmentDownloadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDetailsTest {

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
            assertNotNull("the details screen does not show welcome.txt", TestApp.waitForText(details, "welcome.txt"));
        }
    }
}
