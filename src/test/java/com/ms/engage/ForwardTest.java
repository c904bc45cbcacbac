package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.MAColleagueListForShare;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.utils.RequestUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MMessage;

/** Job 40: a message of alice's chat with carol, forwarded to bob, arrives in alice's chat with bob. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ForwardTest {

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aliceForwardsCarolsMessageToBob() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            TestApp.nextScreen();
            Intent open = new Intent(RuntimeEnvironment.getApplication(), MAComposeScreen.class).putExtra("conv_id", "2301").putExtra("colleague_felix_id", "3");
            MAComposeScreen chat = Robolectric.buildActivity(MAComposeScreen.class, open).setup().get();
            await(() -> !chat.conv.isDataStale && !chat.conv.convers.isEmpty());
            MMessage lunch = chat.conv.lastMessage;
            assertEquals("Lunch at noon?", lunch.toString());

            // the message's forward action, as the chat offers it
            ArrayList<String> ids = new ArrayList<>();
            ids.add(lunch.id);
            Intent forward = new Intent(RuntimeEnvironment.getApplication(), MAColleagueListForShare.class)
                    .putExtra("isInternalShare", true).putStringArrayListExtra("msgIds", ids).putExtra("convId", "2301");
            MAColleagueListForShare share = Robolectric.buildActivity(MAColleagueListForShare.class, forward).setup().get();
            View root = share.getWindow().getDecorView();
            await(() -> TestApp.findText(root, "Bob Baker") != null);
            View bob = TestApp.findText(root, "Bob Baker");
            ExpandableListView list = null;
            while (list == null) {
                if (bob.getParent() instanceof ExpandableListView)
                    list = (ExpandableListView) bob.getParent();
                else
                    bob = (View) bob.getParent();
            }
            list.performItemClick(bob, list.getPositionForView(bob), 0);
            TestApp.findText(root, share.getString(R.string.str_send)).performClick();

            // the server has it in alice's chat with bob
            String bobsChat = MAColleaguesCache.getColleague("2").conversationId;
            LinkedBlockingQueue<MTransaction> answers = new LinkedBlockingQueue<>();
            ArrayList<EngageMMessage> messages = new ArrayList<>();
            for (int i = 0; i < 20 && messages.isEmpty(); i++) {
                TestApp.idle(300);
                RequestUtility.sendOlderChatsRequest(t -> {
                    answers.add(t);
                    return t.mResponse;
                }, bobsChat, "0", "20", RuntimeEnvironment.getApplication(), Cache.responseHandler, true);
                MTransaction answer = null;
                for (int j = 0; j < 100 && answer == null; j++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    answer = answers.poll(50, TimeUnit.MILLISECONDS);
                }
                messages = (ArrayList<EngageMMessage>) ((HashMap<String, Object>) answer.mResponse.response.get("data")).get("CHAT_MESSAGE_LIST");
            }
            assertNotNull(bobsChat);
            assertEquals("the forwarded message is not in the chat with bob", 1, messages.size());
            assertEquals("Lunch at noon?", new String(messages.get(0).data));
            assertEquals("1", messages.get(0).sender);
        }
    }
}
