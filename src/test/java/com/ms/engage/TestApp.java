package com.ms.engage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.communication.PushService;
import com.ms.engage.stubserver.StubServer;
import com.ms.engage.ui.AdvanceTaskView;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.BaseNotesFragment;
import com.ms.engage.ui.CategoryChooserView;
import com.ms.engage.ui.CustomGalleryActivity;
import com.ms.engage.ui.DirectMessagesListView;
import com.ms.engage.ui.GroupListViewKt;
import com.ms.engage.ui.ImageCropActivity;
import com.ms.engage.ui.LoginView;
import com.ms.engage.ui.MAChatListView;
import com.ms.engage.ui.MAComposeScreen;
import com.ms.engage.ui.NotesListViewKt;
import com.ms.engage.ui.Preferences;
import com.ms.engage.ui.ProjectDetailsView;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.ui.feed.BaseFeedListActivity;
import com.ms.engage.ui.people.ColleaguesListView;
import com.ms.engage.ui.status.CustomStatusScreen;
import com.ms.engage.ui.todos.ToDoListActivity;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** Opens the menu behind the bottom bar's More cell, or by a swipe in from the edge on a screen without the bar, and taps the item with the label; returns the screen it starts. */
    static Intent openFromMenu(BaseActivity screen, String label) {
        View bar = screen.findViewById(R.id.bottomListView);
        if (bar != null)
            ((View) findText(bar, screen.getString(R.string.str_more)).getParent()).performClick();
        else { // a swipe in from the right edge, where the menu lies
            int width = screen.mMenuDrawer.getWidth(), y = screen.mMenuDrawer.getHeight() / 2, t = 0;
            for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, width - 2}, {MotionEvent.ACTION_MOVE, width - 60}, {MotionEvent.ACTION_MOVE, width / 2}, {MotionEvent.ACTION_UP, width / 2}})
                screen.mMenuDrawer.dispatchTouchEvent(MotionEvent.obtain(0, t += 20, move[0], move[1], y, 0));
        }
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

    /** Runs the main looper (and its clock) until a shown text view under the root holds the text; null after about 20 s (each round sleeps 30 ms and runs the clock on 20 ms). */
    static TextView waitForText(View root, String text) throws InterruptedException {
        TextView found = null;
        for (int i = 0; i < 600 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            found = findText(root, text);
            Thread.sleep(30);
        }
        return found;
    }

    /** Runs the main looper (and its clock) while a shown text view under the root holds the text; the view still showing it after about 20 s (each round sleeps 30 ms and runs the clock on 20 ms), else null. */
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

    /** Taps "Got it" on the tour a team's page shows the first time it opens; the page loads the team once it is dismissed. */
    static void dismissTour(Activity page) throws InterruptedException {
        TextView gotIt = waitForText(page, page.getString(R.string.showcase_dismiss_text));
        assertNotNull("the team page's tour does not show", gotIt);
        gotIt.performClick();
    }

    /** Taps a link to the path on the company's site, as a post or a page shows it; the screen it opens is the next started. */
    static void openLink(Activity from, String path) {
        new LinkifyWithMangoApps(from, new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + Engage.domain + "." + Engage.url + path))).handleLinkifyText();
    }

    /** Runs the main looper (and its clock) until done; about 20 s (each round sleeps 30 ms and runs the clock on 20 ms) at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
    }

    /** The next screen started, of the class, set up. */
    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        Intent next = nextScreen();
        assertNotNull(screen.getSimpleName() + " does not open", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The alert shown after the one given (null after 30 s). */
    static AlertDialog nextAlert(Dialog before) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != before && latest instanceof AlertDialog && latest.isShowing())
                return (AlertDialog) latest;
            Thread.sleep(50);
        }
        return null;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The list's row that holds the view. */
    static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView))
            view = (View) view.getParent();
        return view;
    }

    /** The list's row that shows the text. */
    static View row(RecyclerView list, String text) {
        View view = findText(list, text);
        assertNotNull(text + " is not shown", view);
        while (view.getParent() != list)
            view = (View) view.getParent();
        return view;
    }

    /** The to-do list's tab at the index, shown. */
    static View page(ToDoListActivity todos, int index) {
        ViewPager pager = todos.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return todos.getCurrentFragment().requireView();
    }

    /** Opens the people directory on its Everyone tab, as mangoapps://all_people_directory does (MAIntentChooserActivity), once it lists Bob Baker. */
    static ColleaguesListView openPeople() throws InterruptedException {
        Intent directory = new Intent(RuntimeEnvironment.getApplication(), ColleaguesListView.class)
                .putExtra("toHeaderEveryone", true).putExtra("FROM_LINK", true);
        ColleaguesListView people = Robolectric.buildActivity(ColleaguesListView.class, directory).setup().get();
        waitForText(people, "Bob Baker");
        return people;
    }

    /**
     * A picture picked in the app's gallery and cropped, as the screen's photo view opens them (the test gives the
     * gallery's result; the crop screen's Done crops it): the picture is a JPEG of the name in the screen's cache.
     */
    static void pickPicture(Activity screen, View photo, String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_file_layout).performClick();
        Intent gallery = nextScreen();
        assertEquals(CustomGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        File picture = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CustomGalleryItem picked = new CustomGalleryItem();
        picked.sdcardPath = picture.getPath();
        picked.fileName = picture.getName();
        picked.fileSize = String.valueOf(picture.length());
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("updated_list", new ArrayList<>(List.of(picked))));
        Intent crop = nextScreen();
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());
        ImageCropActivity cropping = Robolectric.buildActivity(ImageCropActivity.class, crop).setup().get();
        cropping.findViewById(R.id.btnDone).performClick();
        await(cropping::isFinishing);
        Intent cropped = shadowOf(cropping).getResultIntent();
        assertNotEquals("the crop hands back the picture uncropped", picture.getPath(), cropped.getStringExtra("imagePath"));
        shadowOf(screen).receiveResult(crop, shadowOf(cropping).getResultCode(), cropped);
    }

    /** Opens the ⋮ sheet of the note's row in the notes tab; the sheet's window. */
    static View openNoteMenu(BaseNotesFragment tab, View note) throws InterruptedException {
        row(note).findViewById(R.id.three_dot_icon).performClick();
        idle(300);
        return tab.getBottomMenu().requireDialog().getWindow().getDecorView();
    }

    /**
     * The list of the feed's current tab, once it shows the text (about 20 s). The list is looked up once its tab is
     * there: the pager keeps its tabs and their views while the screen lives.
     */
    static RecyclerView feedList(BaseFeedListActivity feeds, String text) throws InterruptedException {
        await(() -> feeds.getCurrentFragment() != null && feeds.getCurrentFragment().getView() != null);
        RecyclerView list = feeds.getCurrentFragment().requireView().findViewById(R.id.direct_msg_recycler);
        waitForText(list, text);
        return list;
    }

    /** Taps the post that shows the text in the feed's current tab, as a user opens its details. */
    static void openPost(BaseFeedListActivity feeds, String text) throws InterruptedException {
        View post = findText(feedList(feeds, text), text);
        assertNotNull("the feed list does not show " + text, post);
        while (post.getId() != R.id.smContentView)
            post = (View) post.getParent();
        post.performClick();
    }

    /** Opens the groups on their All tab, as mangoapps://all_groups_list opens them (MAIntentChooserActivity). */
    static GroupListViewKt openGroups() {
        Intent groups = new Intent(RuntimeEnvironment.getApplication(), GroupListViewKt.class)
                .putExtra("all", true).putExtra("FROM_LINK", true);
        return Robolectric.buildActivity(GroupListViewKt.class, groups).setup().get();
    }

    /** Opens the team's page from the groups list, once the page shows its Feeds. */
    static ProjectDetailsView openTeam(GroupListViewKt list, String name) throws InterruptedException {
        ((View) waitForText(list, name).getParent()).findViewById(R.id.project_main_layout).performClick();
        ProjectDetailsView page = Robolectric.buildActivity(ProjectDetailsView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitForText(page, "Feeds");
        return page;
    }

    /** Taps the option of the menu's profile-row popup with the text's id. */
    static void pickFromProfileMenu(BaseFeedListActivity landing, int option) {
        landing.showProfileMenu();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.more_option_list);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Integer.valueOf(option).equals(list.getChildAt(i).getTag()))
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        }
    }

    /** Opens the settings from the menu. */
    static Preferences openSettings(BaseFeedListActivity feeds) {
        Intent open = openFromMenu(feeds, "Settings");
        assertEquals(Preferences.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(Preferences.class, open).setup().get();
    }

    /** Opens the files screen on its All tab. */
    static ActivityController<DocsListView> openDocs() {
        ActivityController<DocsListView> screen = Robolectric.buildActivity(DocsListView.class,
                new Intent(RuntimeEnvironment.getApplication(), DocsListView.class)).setup();
        ((ViewPager) screen.get().findViewById(R.id.view_pager)).setCurrentItem(3); // All
        return screen;
    }

    /** Opens my tasks as the "my tasks" shortcut does (AdvanceTaskView.createShortcutIntent). */
    static AdvanceTaskView openMyTasks() {
        Intent shortcut = new Intent("com.ms.engage.action.LAUNCH_WORKING_TASKS")
                .setClass(RuntimeEnvironment.getApplication(), AdvanceTaskView.class)
                .putExtra("hName", "").putExtra("extra_info", 1);
        return Robolectric.buildActivity(AdvanceTaskView.class, shortcut).setup().get();
    }

    /** Opens the direct messages. */
    static DirectMessagesListView openDirectMessages() {
        return Robolectric.buildActivity(DirectMessagesListView.class,
                new Intent(RuntimeEnvironment.getApplication(), DirectMessagesListView.class)).setup().get();
    }

    /** Taps the feed's compose button once its current tab shows the posts; the actions it offers are the latest dialog. */
    static void tapCompose(BaseFeedListActivity feeds) throws InterruptedException {
        feedList(feeds, "Welcome to the demo domain");
        feeds.findViewById(R.id.compose_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(100);
    }

    /** Picks the category in the category chooser that the screen has just started, and hands the choice back to the screen. */
    static void pickCategory(Activity screen, String category) throws InterruptedException {
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CategoryChooserView.class.getName(), pick.intent.getComponent().getClassName());
        CategoryChooserView chooser = Robolectric.buildActivity(CategoryChooserView.class, pick.intent).setup().get();
        View row = waitForText(chooser, category);
        assertNotNull("the categories do not show " + category, row);
        while (!(row.getParent() instanceof ListView))
            row = (View) row.getParent();
        row.performClick();
        chooser.findViewById(R.id.action_btn).performClick();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
    }

    /** Opens the status list from the menu's profile row, and in it the editor of a new status; the list's screen. */
    static ActivityController<CustomStatusScreen> openNewStatus(BaseFeedListActivity landing) throws InterruptedException {
        pickFromProfileMenu(landing, R.string.str_status_txt);
        Intent open = shadowOf(landing).getNextStartedActivity();
        assertEquals(CustomStatusScreen.class.getName(), open.getComponent().getClassName());
        ActivityController<CustomStatusScreen> started = Robolectric.buildActivity(CustomStatusScreen.class, open).setup();
        idle(300);
        started.get().findViewById(R.id.newStatus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The user lets the app read and write the device's storage, which is mounted. */
    static void allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the notes as a link to them does. */
    static NotesListViewKt openNotes(Activity from) {
        openLink(from, "/user/notes");
        return Robolectric.buildActivity(NotesListViewKt.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Opens the chats, once they list the group chat Design review. */
    static MAChatListView openChats() throws InterruptedException {
        MAChatListView chats = Robolectric.buildActivity(MAChatListView.class).setup().get();
        waitForText(chats, "Design review");
        return chats;
    }

    /** Opens the chats from the landing screen's bottom bar (Chat), once they list the group chat Design review. */
    static MAChatListView openChatsFromBar() throws InterruptedException {
        BaseFeedListActivity landing = Robolectric.buildActivity(BaseFeedListActivity.class, nextScreen()).setup().get();
        MAChatListView chats = Robolectric.buildActivity(MAChatListView.class, openFromBar(landing, "Chat")).setup().get();
        waitForText(chats, "Design review");
        return chats;
    }

    /** Taps the chat's row in the chat list; the chat it opens, once its messages have come. */
    static MAComposeScreen openChat(MAChatListView chats, String name) throws InterruptedException {
        View row = waitForText(chats, name);
        ExpandableListView list = chats.findViewById(R.id.expandable_messeges_list);
        while (row.getParent() != list)
            row = (View) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        MAComposeScreen chat = Robolectric.buildActivity(MAComposeScreen.class, shadowOf(chats).getNextStartedActivity()).setup().get();
        await(() -> !chat.conv.isDataStale && !chat.conv.convers.isEmpty());
        return chat;
    }

    /** Long-presses the chat's message that shows the text (scrolled to, from the latest up) and taps the item with the label in the menu it opens; the screen that item starts, or null. */
    static Intent messageMenu(MAComposeScreen chat, String text, String label) throws InterruptedException {
        RecyclerView messages = chat.findViewById(R.id.messages_list);
        View message = findText(messages, text);
        for (int position = messages.getAdapter().getItemCount() - 1; message == null && position >= 0; position--) {
            messages.scrollToPosition(position);
            idle(50);
            message = findText(messages, text);
        }
        message = message != null ? message : waitForText(messages, text);
        assertNotNull(text + " is not shown", message);
        while (shadowOf(chat).getNextStartedActivity() != null)
            ; // screens started before the long press
        row(message).performLongClick();
        idle(100);
        View item = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("the message's menu has no " + label, item);
        while (!(item.getParent() instanceof ListView))
            item = (View) item.getParent();
        ListView items = (ListView) item.getParent();
        int position = items.getPositionForView(item);
        items.performItemClick(items.getChildAt(position - items.getFirstVisiblePosition()), position, items.getItemIdAtPosition(position));
        idle(100);
        return shadowOf(chat).getNextStartedActivity();
    }

    /** Taps the chat header's options button and in its menu the item with the label (a string id). */
    static void chatOption(MAComposeScreen chat, int label) {
        chat.findViewById(R.id.whats_new_dirct_msg_action).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(label, 0);
    }

    /** The item of the server's list whose body is the text, or null. */
    static JSONObject withBody(JSONArray list, String text) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("body").equals(text))
                return list.getJSONObject(i);
        }
        return null;
    }
}
