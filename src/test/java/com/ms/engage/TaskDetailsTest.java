/*
 * Robolectric tests of the task screens against a StubServer: creating a task from the feed's
 * compose menu, then starting, editing, completing, reopening, assigning and deleting it, its
 * comments feed, and an audio attachment. The helpers cover the recurring steps. menu taps an
 * entry of a task's ⋮ popup, openTask opens a task from the list, viewComments opens its comment
 * feed, and task() reads a pending task back from the server as alice. So each UI action is
 * checked against the server's state, not against the app's own. TaskCache is static, so it
 * outlives a single test; cases whose server hands out ids already used by an earlier case clear
 * it first. Results of pickers and recorders are passed back with receiveResult, because
 * Robolectric starts no real activity for them.
 */
package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.communication.PushService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AddCoworkerScreen;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.AudioRecordingForAttachment;
import com.ms.engage.ui.FeedDetailsView;
import com.ms.engage.ui.SelectProjectTaskMileStone;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.utils.TimeUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the list's rows fit in it
public class TaskDetailsTest {

    /** Taps the entry of the task's ⋮ menu with the label (its rows are tagged with their label's id). */
    private static void menu(AdvancedTaskDetails task, int label) throws InterruptedException {
        // The ⋮ button opens the popup. Its private popupWindow field is read by reflection,
        // because the popup is not part of the activity's views.
        task.findViewById(R.id.image_action_btn).performClick();
        PopupWindow popup = ReflectionHelpers.getField(task, "popupWindow");
        ListView items = popup.getContentView().findViewById(R.id.more_option_list);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // The adapter is asked for a row at every position with no view to reuse, so entries
            // the popup has not laid out are found too.
            View row = items.getAdapter().getView(i, null, items);
            // A row matches only if its tag is an Integer equal to the label's resource id; a null
            // or differently typed tag is skipped.
            if (Integer.valueOf(label).equals(row.getTag())) {
                // The row's position doubles as the item id. The idle after the click gives any
                // request the entry sends time to reach the server.
                items.performItemClick(row, i, i);
                TestApp.idle(1000);
                return;
            }
        }
        // Reached only when no row carries the label. The message names the label's text rather
        // than its resource id.
        throw new AssertionError("the menu does not offer " + task.getString(label));
    }

    /** Taps the task's row in the task list; the task's screen it opens. */
    private static AdvancedTaskDetails openTask(AdvanceTaskView list, String name) throws InterruptedException {
        // row() climbs from the task's name text to its list row.
        View row = TestApp.row(TestApp.waitForText(list, name));
        // The row's left and top are relative to the list, so the centre is computed in the list's
        // coordinates and the events go to the list. For example, a row at top 120 and height 80
        // is touched at y = 160.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The row's tap started the details screen on the list activity; that Intent is built into
        // a live AdvancedTaskDetails.
        AdvancedTaskDetails task = Robolectric.buildActivity(AdvancedTaskDetails.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertNotNull(TestApp.waitForText(task, name));
        return task;
    }

    /** The task's ⋮ > View comments: the comments screen it opens, once it shows the task's feed. */
    private static FeedDetailsView viewComments(AdvancedTaskDetails task, String name) throws InterruptedException {
        menu(task, R.string.str_view_comments);
        // Polls up to 100 times at 50 ms for the comments screen to start. peek leaves the Intent
        // in place, so getNextStartedActivity below still takes it.
        for (int i = 0; i < 100 && shadowOf(task).peekNextStartedActivity() == null; i++)
            TestApp.idle(50);
        Intent open = shadowOf(task).getNextStartedActivity();
        assertNotNull("View comments opens nothing", open);
        FeedDetailsView comments = Robolectric.buildActivity(FeedDetailsView.class, open).setup().get();
        // The feed text shows the comments screen loaded the task's own feed, not an empty one.
        assertNotNull("the comments do not show the task's feed", TestApp.waitForText(comments, name));
        return comments;
    }

    /**
     * Returns the full task of the first pending task with exactly this name, fetched by its id,
     * or null when no pending task has that name. A deleted task gives null, and so would one that
     * has left the Pending_Tasks list.
     */
    private static JSONObject task(StubServer server, String name) throws Exception {
        // The list is read as alice, so only tasks in her Pending_Tasks list are found.
        JSONArray tasks = TestApp.asUser(server, "alice", "alice-pass", "GET", "tasks/new_index.json?filter=Pending_Tasks", null).getJSONArray("task");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getString("name").equals(name))
                return TestApp.asUser(server, "alice", "alice-pass", "GET", "tasks/" + tasks.getJSONObject(i).getString("id") + ".json", null).getJSONObject("task");
        }
        return null;
    }

    /** A personal task created from the feed's compose menu (the domain's tasks, under their name) shows in my list, opens, starts, and is deleted. */
    @Test
    public void aTaskIsCreatedStartedAndDeleted() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            // the feed's compose menu, More, "Create a Task": the empty form of a personal task
            TestApp.tapCompose(feeds);
            // choose taps the option with this text: More opens the further entries, where the
            // task entry is found.
            PollsTest.choose(feeds.getString(R.string.str_more));
            PollsTest.choose(feeds.getString(R.string.str_create_a) + " Task");
            Intent create = TestApp.nextScreen();
            while (create != null && !create.getComponent().getClassName().equals(AdvancedTaskDetails.class.getName()))
                create = TestApp.nextScreen(); // the feed screen's own starts come first
            // A null here means the loop above went through every started screen without finding
            // the task form.
            assertNotNull("the compose menu does not create a task", create);
            AdvancedTaskDetails form = Robolectric.buildActivity(AdvancedTaskDetails.class, create).setup().get();
            ((EditText) form.findViewById(R.id.mt_task_title)).setText("Plan the offsite");
            // the due date as the date picker writes it: tomorrow
            ((TextView) form.findViewById(R.id.mt_task_due_name)).setText(TimeUtility.formatTimeForTaskDue(System.currentTimeMillis() + 86_400_000L));
            // her own milestone, tapped in the milestone picker
            form.findViewById(R.id.task_milestone_layout).performClick();
            TestApp.idle(1000);
            // The milestone row's tap started the picker activity, which is built next.
            Intent picker = shadowOf(form).getNextStartedActivity();
            assertEquals(SelectProjectTaskMileStone.class.getName(), picker.getComponent().getClassName());
            SelectProjectTaskMileStone milestones = Robolectric.buildActivity(SelectProjectTaskMileStone.class, picker).setup().get();
            ListView rows = milestones.findViewById(R.id.list);
            View goals = TestApp.waitForText(milestones, "Personal goals");
            // Climbs from the text to the list's direct child, which is the view performItemClick
            // expects.
            while (goals.getParent() != rows)
                goals = (View) goals.getParent();
            // The position comes from getPositionForView; the id is passed as 0.
            rows.performItemClick(goals, rows.getPositionForView(goals), 0);
            // Hands the picker's result code and Intent to the form's result handling, since no
            // real activity stack returns them.
            shadowOf(form).receiveResult(picker, shadowOf(milestones).getResultCode(), shadowOf(milestones).getResultIntent());
            assertNotNull("the form does not show the milestone", TestApp.findText(form.getWindow().getDecorView(), "Personal goals"));
            // Save is found by its text on the form.
            TestApp.findText(form.getWindow().getDecorView(), form.getString(R.string.save_txt)).performClick();
            TestApp.idle(1000);
            // The new task is checked on the server itself, including the chosen milestone's name.
            JSONObject created = task(server, "Plan the offsite");
            assertNotNull("the server did not get the task", created);
            assertEquals("Personal goals", created.getString("milestone_name"));
            AdvanceTaskView mine = TestApp.openMyTasks();
            assertNotNull("my list does not show the new task", TestApp.waitForText(mine, "Plan the offsite"));

            // opened from the list, it starts, then is deleted
            Intent open = new Intent(RuntimeEnvironment.getApplication(), AdvancedTaskDetails.class).putExtra("task_id", created.getString("id"));
            // The task is opened by id with its own Intent rather than by tapping the list.
            AdvancedTaskDetails details = Robolectric.buildActivity(AdvancedTaskDetails.class, open).setup().get();
            assertNotNull(TestApp.waitForText(details, "Plan the offsite"));
            // Start must move the server's status to "In Progress"; the task then still shows
            // among the pending ones task() reads.
            menu(details, R.string.str_start);
            assertEquals("In Progress", task(server, "Plan the offsite").getString("status"));
            menu(details, R.string.str_delete);
            Dialog confirm = ShadowDialog.getLatestDialog();
            // The delete confirmation's yes button uses the signout_yes_btn_id id.
            confirm.findViewById(R.id.signout_yes_btn_id).performClick();
            TestApp.idle(1000);
            // task() returns null once no pending task has the name.
            assertNull("the server still has the task", task(server, "Plan the offsite"));
        }
    }

    /** A task is edited (my list, also loaded afresh, shows its new title, description and due date), completed (my completed tasks hold it) and reopened with a comment. */
    @Test
    public void aTaskIsEditedCompletedAndReopened() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            TestApp.idle(300);
            // The task is created straight on the server, so the test starts from a task the app
            // has not yet cached.
            String id = TestApp.asUser(server, "alice", "alice-pass", "POST", "tasks.json",
                    "{\"ms_request\":{\"task\":{\"name\":\"Order laptops\"}}}").getJSONObject("task").getString("id");
            // Opening my tasks loads this task into TaskCache before its details are opened.
            assertNotNull(TestApp.waitForText(TestApp.openMyTasks(), "Order laptops"));
            Intent open = new Intent(RuntimeEnvironment.getApplication(), AdvancedTaskDetails.class).putExtra("task_id", id);
            AdvancedTaskDetails details = Robolectric.buildActivity(AdvancedTaskDetails.class, open).setup().get();
            assertNotNull(TestApp.waitForText(details, "Order laptops"));

            // Edit makes the title, notes and due fields editable in place on the details screen.
            menu(details, R.string.str_edit);
            ((EditText) details.findViewById(R.id.mt_task_title)).setText("Order new laptops");
            ((EditText) details.findViewById(R.id.mt_task_notes)).setText("Three for the new hires");
            // The due text is kept to compare against the cache at the end: tomorrow, formatted as
            // the date picker writes it.
            String due = TimeUtility.formatTimeForTaskDue(System.currentTimeMillis() + 86_400_000L);
            ((TextView) details.findViewById(R.id.mt_task_due_name)).setText(due);
            TestApp.findText(details.getWindow().getDecorView(), details.getString(R.string.save_txt)).performClick();
            TestApp.idle(1000);
            assertNotNull("the server did not keep the new title", task(server, "Order new laptops"));
            AdvanceTaskView mine = TestApp.openMyTasks();
            assertNotNull("my list does not show the new title", TestApp.waitForText(mine, "Order new laptops"));

            // Completing is checked through the server's Completed_Tasks list rather than the
            // task's status.
            menu(details, R.string.complete_task_action_txt);
            JSONArray done = TestApp.asUser(server, "alice", "alice-pass", "GET", "tasks/new_index.json?filter=Completed_Tasks", null).getJSONArray("task");
            boolean completed = false;
            // The matches are ORed together, so completed stays true once any entry has the task's
            // id.
            for (int i = 0; i < done.length(); i++)
                completed |= done.getJSONObject(i).getString("id").equals(id);
            assertTrue("my completed tasks do not hold the task", completed);

            // opened again from the list, Reopen asks for a comment
            details = Robolectric.buildActivity(AdvancedTaskDetails.class, open).setup().get();
            assertNotNull(TestApp.waitForText(details, "Order new laptops"));
            // Reopen opens a dialog that asks for a comment before the task is sent back as Open.
            menu(details, R.string.reopen_task_action_txt);
            Dialog comment = ShadowDialog.getLatestDialog();
            ((EditText) comment.findViewById(R.id.edit_task_title)).setText("Two were missing");
            comment.findViewById(R.id.edit_title_btn_ok).performClick();
            TestApp.idle(1000);
            // After reopening, the task is pending again, so task() finds it under its new title.
            assertEquals("Open", task(server, "Order new laptops").getString("status"));

            // my list loaded afresh from the server holds the edit's description and due date
            TaskCache.clear();
            // TaskCache was cleared above, so the list must load afresh from the server to show
            // the title.
            assertNotNull(TestApp.waitForText(TestApp.openMyTasks(), "Order new laptops"));
            assertEquals("Three for the new hires", TaskCache.master.get(id).notes);
            // The cache keeps the due date as epoch seconds in a string. The parsed due time in
            // milliseconds is divided by 1000, so 86,400,000 ms becomes "86400".
            assertEquals(String.valueOf(TimeUtility.convertDateToEpochTime(due) / 1000L), TaskCache.master.get(id).date);
        }
    }

    /** Bob, picked as a task's assignee in the colleague chooser of its edit, is the assignee that the server keeps. */
    @Test
    public void anAssigneePickedInTheChooserIsKept() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup();
            TestApp.idle(300);
            String id = TestApp.asUser(server, "alice", "alice-pass", "POST", "tasks.json",
                    "{\"ms_request\":{\"task\":{\"name\":\"Book the venue\"}}}").getJSONObject("task").getString("id");
            TaskCache.clear(); // the class's other cases' tasks: a new server gives their ids again
            assertNotNull(TestApp.waitForText(TestApp.openMyTasks(), "Book the venue"));
            AdvancedTaskDetails details = Robolectric.buildActivity(AdvancedTaskDetails.class,
                    new Intent(RuntimeEnvironment.getApplication(), AdvancedTaskDetails.class).putExtra("task_id", id)).setup().get();
            assertNotNull(TestApp.waitForText(details, "Book the venue"));

            menu(details, R.string.str_edit);
            // The responsible button starts the colleague chooser for a result; its Intent is
            // taken below.
            details.findViewById(R.id.mt_task_responsible_btn).performClick();
            IntentForResult chooser = shadowOf(details).getNextStartedActivityForResult();
            assertEquals(AddCoworkerScreen.class.getName(), chooser.intent.getComponent().getClassName());
            Activity picker = Robolectric.buildActivity(AddCoworkerScreen.class, chooser.intent).setup().get();
            ListView colleagues = picker.findViewById(R.id.colleagues_list);
            // getPositionForView takes the matched text view and gives its row's adapter position
            // in the list.
            int bob = colleagues.getPositionForView(TestApp.waitForText(picker, "Bob Baker"));
            // A child index is the adapter position minus the first visible position. Bob at
            // position 3 with position 1 first visible is child 2.
            colleagues.performItemClick(colleagues.getChildAt(bob - colleagues.getFirstVisiblePosition()), bob, bob);
            // Done returns the chosen colleagues as the chooser's result.
            TestApp.findText(picker.getWindow().getDecorView(), picker.getString(R.string.done)).performClick();
            // The chooser's result is handed to the task's screen, which then shows the picked
            // assignee.
            shadowOf(details).receiveResult(chooser.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            // Save sends the edit, including the assignee taken from the chooser's result.
            TestApp.findText(details.getWindow().getDecorView(), details.getString(R.string.save_txt)).performClick();
            TestApp.idle(1000);
            // The kept assignee is read straight from the server's task and compared with "2".
            assertEquals("the server does not keep bob as the assignee", "2",
                    TestApp.asUser(server, "alice", "alice-pass", "GET", "tasks/" + id + ".json", null).getJSONObject("task").getString("assigned_to"));
        }
    }

    /** More > Tasks > a task > ⋮ > View comments opens the task's feed; a comment written there is there when View comments is opened again. The same for a task just made. */
    @Test
    @Config(qualifiers = "w411dp-h3000dp") // the menu's rows down to Tasks
    public void viewCommentsOpensTheTasksFeed() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            TestApp.asUser(server, "alice", "alice-pass", "POST", "tasks.json", "{\"ms_request\":{\"task\":{\"name\":\"Print the flyers\"}}}");
            TaskCache.clear(); // the class's other cases' tasks: a new server gives their ids again
            // The task list is opened from the menu's Tasks entry. Its Intent is built into an
            // AdvanceTaskView.
            AdvanceTaskView tasks = Robolectric.buildActivity(AdvanceTaskView.class, TestApp.openFromMenu(feeds, "Tasks")).setup().get();
            // "Review the launch plan" is a task the server already holds; the test does not
            // create it.
            FeedDetailsView comments = viewComments(openTask(tasks, "Review the launch plan"), "Review the launch plan");
            ((EditText) comments.findViewById(R.id.compose_message_edit_text)).setText("Looks good to me");
            // Send posts the comment to the task's feed; the idle gives the request time to
            // finish.
            comments.findViewById(R.id.send_btn_lyt).performClick();
            TestApp.idle(1000);
            // A new details screen and a new comments screen are opened, so the comment must come
            // back from the feed, not from the screen that sent it.
            assertNotNull("the task's comments do not keep the comment",
                    TestApp.waitForText(viewComments(openTask(tasks, "Review the launch plan"), "Review the launch plan"), "Looks good to me"));
            // "Print the flyers" was created on the server just above, so View comments must also
            // open the feed of a task just made.
            viewComments(openTask(tasks, "Print the flyers"), "Print the flyers");
        }
    }

    /** A new task with a recorded audio (the recorder's result given by the test, as it hands on its preview's): Save uploads the recording and the server keeps the task with it. */
    @Test
    public void aTaskIsCreatedWithARecordedAudio() throws Exception {
        try (StubServer server = StubServer.start(0)) {
            TestApp.signIn(TestApp.openSignIn(), server, "alice", "alice-pass");
            BaseFeedListActivity feeds = Robolectric.buildActivity(BaseFeedListActivity.class, TestApp.nextScreen()).setup().get();
            TestApp.idle(300);
            TestApp.tapCompose(feeds);
            PollsTest.choose(feeds.getString(R.string.str_more));
            PollsTest.choose(feeds.getString(R.string.str_create_a) + " Task");
            Intent create = TestApp.nextScreen();
            while (create != null && !create.getComponent().getClassName().equals(AdvancedTaskDetails.class.getName()))
                create = TestApp.nextScreen();
            AdvancedTaskDetails form = Robolectric.buildActivity(AdvancedTaskDetails.class, create).setup().get();
            ((EditText) form.findViewById(R.id.mt_task_title)).setText("Play the jingle");
            // The audio row starts the recorder for a result; the test answers that request itself
            // below.
            form.findViewById(R.id.audio_layout).performClick();
            IntentForResult recorder = shadowOf(form).getNextStartedActivityForResult();
            assertEquals(AudioRecordingForAttachment.class.getName(), recorder.intent.getComponent().getClassName());
            // A 2048-byte file in the cache directory takes the recording's place; its name and
            // size are what the server must keep.
            File recording = new File(form.getCacheDir(), "jingle.m4a");
            Files.write(recording.toPath(), new byte[2048]);
            CustomGalleryItem audio = new CustomGalleryItem();
            audio.sdcardPath = recording.getPath();
            audio.mimeType = "audio";
            // The item's id is derived from the File's hashCode, just for a value to fill in.
            audio.id = String.valueOf(recording.hashCode());
            audio.fileName = recording.getName();
            audio.fileSize = String.valueOf(recording.length());
            audio.updatedAt = System.currentTimeMillis();
            audio.type = "m4a";
            // The result carries the item list under updated_list and a mimetype extra of
            // "image/video".
            shadowOf(form).receiveResult(recorder.intent, Activity.RESULT_OK,
                    new Intent().putExtra("updated_list", new ArrayList<>(List.of(audio))).putExtra("mimetype", "image/video"));
            TestApp.findText(form.getWindow().getDecorView(), form.getString(R.string.save_txt)).performClick();
            // Polls up to 600 times at 50 ms, stopping as soon as the server has a pending task
            // with this name.
            for (int i = 0; i < 600 && task(server, "Play the jingle") == null; i++)
                TestApp.idle(50); // the recording is uploaded first, then the task is sent
            JSONObject created = task(server, "Play the jingle");
            assertNotNull("the server did not get the task", created);
            // The task must hold exactly one attachment, whose id is looked up as a file on the
            // server.
            assertEquals(1, created.getJSONArray("attachments").length());
            JSONObject file = TestApp.asUser(server, "alice", "alice-pass", "GET", "files/" + created.getJSONArray("attachments").getString(0) + ".json", null).getJSONObject("file");
            assertEquals(recording.getName(), file.getString("name"));
            // The kept size is compared as a string: "2048" for the file written above.
            assertEquals(String.valueOf(recording.length()), file.getString("size"));

            // Back while recording, then going on at its question: the take is kept and Stop hands it on; a take discarded there is deleted
            AudioRecordingForAttachment taking = Robolectric.buildActivity(AudioRecordingForAttachment.class, recorder.intent).setup().get();
            // The first tap on record_btn starts a take; the private recordingFile field is then
            // read by reflection.
            taking.findViewById(R.id.record_btn).performClick();
            File take = ReflectionHelpers.getField(taking, "recordingFile");
            // 1024 zero bytes are written to the take's file before Back.
            Files.write(take.toPath(), new byte[1024]); // what the microphone records
            taking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The no button of the dialog that Back opens keeps recording, so the take is not
            // lost.
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_no_btn_id).performClick();
            // The second tap on record_btn stops the take and starts the preview for a result.
            taking.findViewById(R.id.record_btn).performClick(); // Stop
            Intent preview = shadowOf(taking).getNextStartedActivityForResult().intent;
            // The preview's captured_list must carry the take with fileSize "1024", the bytes
            // written above.
            assertEquals("the take recorded on after Back is lost", "1024", ((ArrayList<CustomGalleryItem>) preview.getSerializableExtra("captured_list")).get(0).fileSize);
            // A new take starts; recordingFile is read again because the new take can have its own
            // file.
            taking.findViewById(R.id.record_btn).performClick();
            take = ReflectionHelpers.getField(taking, "recordingFile");
            Files.write(take.toPath(), new byte[1024]);
            taking.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The yes button of the dialog discards the take: the recorder must finish and delete
            // the file.
            ShadowDialog.getLatestDialog().findViewById(R.id.signout_yes_btn_id).performClick();
            assertTrue("Discard does not delete the take", taking.isFinishing() && !take.exists());

            // the recorder opened again after the system stopped the push service: it shows before the service is back
            PushService.getPushService().onDestroy();
            // The test passes if this setup completes without throwing while the push service is
            // stopped.
            Robolectric.buildActivity(AudioRecordingForAttachment.class, recorder.intent).setup();
        }
    }
}
