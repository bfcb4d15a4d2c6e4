/*
 * Robolectric tests of QuizActivity, served by a local HTTP server that answers from files under a
 * temporary folder. setUp writes the active quiz, the closed quizzes and the submit reply to paths
 * named after each request. Tests replace a reply with write() before opening a screen, or stop
 * and restart the server. Each test opens QuizActivity with start() or open(), drives it through
 * views and helper methods, and waits with Host.runUntilShown or Host.runUntil. It then checks the
 * views, SharedPreferences, the posted body, the quiz cache and the Firebase topics. Every
 * controller that was opened is kept and torn down in tearDown.
 */
package com.sellavel.quiz.ui;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norvofen.common.util.BusProvider;
import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.quiz.events.ActiveQuizFetchEvent;
import com.sellavel.quiz.events.FetchErrorEvent;
import com.sellavel.quiz.utilities.QuizDatabaseHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.StubServer;

import static com.sellavel.Host.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    /**
     * One active quiz, id 77, with two questions and no answer key; its prize shows in the active
     * row.
     */
    private static final String ACTIVE = "{\"success\":true,\"items\":[{\"id\":77,\"prize\":\"Recharge card\",\"activationDate\":1797141600,"
            + "\"questionList\":[{\"id\":1,\"question\":\"Highest mountain?\",\"options\":{\"a\":\"Kanchenjunga\",\"b\":\"Sagarmatha\"}},"
            + "{\"id\":2,\"question\":\"Where is Lumbini?\",\"options\":{\"a\":\"Rupandehi\",\"b\":\"Kaski\"}}]}]}";
    /**
     * Two closed quizzes with answer keys: quiz 76 has one winner with a country and one without,
     * and quiz 75 has no winners.
     */
    private static final String PAST = "{\"success\":true,\"items\":["
            + "{\"id\":76,\"activationDate\":1797055200,\"questionList\":[{\"id\":9,\"question\":\"Longest river?\",\"options\":{\"a\":\"Karnali\",\"b\":\"Bagmati\"},\"answerKey\":\"a\"}],"
            + "\"winners\":[{\"name\":\"Sita Rai\",\"country\":\"Nepal\"},{\"name\":\"Hari Thapa\"}]},"
            + "{\"id\":75,\"activationDate\":1796968800,\"questionList\":[{\"id\":8,\"question\":\"Capital?\",\"options\":{\"a\":\"Pokhara\",\"b\":\"Kathmandu\"},\"answerKey\":\"b\"}],\"winners\":[]}]}";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final List<ActivityController<QuizActivity>> opened = new ArrayList<>();
    /**
     * Root of the stub API tree; a file's path below it, query string included, names the request
     * it answers.
     */
    private File api;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        api = new File(data.getRoot(), "_ah/api/quiz/v1");
        // The list screen asks for one active quiz and up to 20 closed ones, and these file names
        // must match those requests exactly.
        write("quizzes?limit=1&status=ACTIVE", ACTIVE);
        write("quizzes?limit=20&status=CLOSED", PAST);
        // Reply to the answers posted for quiz 77.
        write("quizzes/77/responses.post", "{\"success\":true}");
        server = Host.serve(data.getRoot());
    }

    @After
    public void tearDown() {
        // Every activity a test opened, including a second one on reopening, is paused, stopped
        // and destroyed.
        for (ActivityController<QuizActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        server.stop(0);
    }

    @Test
    public void startListsTheActiveQuizAndPastQuizzesWithAnswersAndWinners() {
        View root = open();
        Host.runUntilShown(root, "Highest mountain?", "Longest river?");
        assertNotNull(withText(root, "Highest mountain?"));
        assertNotNull(withText(root, "Start quiz"));
        // An option of the active quiz stays hidden until the quiz is started.
        assertNull(withText(root, "Sagarmatha"));
        assertNotNull(withText(root, "Recharge card"));
        assertNotNull(withText(root, "Longest river?"));
        assertNotNull(withText(root, "Karnali"));
        // Winners are numbered, and the country follows after a comma only when one is given.
        assertNotNull(withText(root, "1. Sita Rai, Nepal"));
        assertNotNull(withText(root, "2. Hari Thapa"));
        RecyclerView list = root.findViewById(R.id.quiz_list);
        // The RecyclerView binds only the rows near the visible area, so it is scrolled to the end
        // to bind quiz 75, the last entry.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.settle();
        assertNotNull(withText(root, "Kathmandu"));
        assertNotNull(withText(root, "No winners were announced for this quiz."));
    }

    @Test
    public void answeringAndSubmittingPostsTheAnswersAndShowsTheSubmittedScreen() throws Exception {
        View root = open();
        answerAll(root);
        fillForm(root, "Ram Sharma", "9841234567", "ram@mail.org.np");
        pickCountry(root, "Qatar");
        click(root.findViewById(R.id.submit));
        Host.runUntilShown(root, app.getString(R.string.quiz_submitted_past));

        // The test expects the server to record the posted body at this path.
        String body = new String(Files.readAllBytes(new File(data.getRoot(), "posted/_ah/api/quiz/v1/quizzes/77/responses/1").toPath()), StandardCharsets.UTF_8);
        // Either key order is accepted, because the order of a JSON object's keys is not fixed.
        // Question 1 maps to b and question 2 to a, as answerAll picks them.
        assertTrue(body, body.contains("\"response\":{\"1\":\"b\",\"2\":\"a\"}") || body.contains("\"response\":{\"2\":\"a\",\"1\":\"b\"}"));
        assertTrue(body, body.contains("\"name\":\"Ram Sharma\"") && body.contains("\"country\":\"Qatar\"")
                && body.contains("\"phone\":\"9841234567\"") && body.contains("\"email\":\"ram@mail.org.np\""));
        // The submitted flag is keyed by quiz id, so quiz 77 gives QUIZ_SUBMITTED_77.
        assertTrue(prefs.getBoolean("QUIZ_SUBMITTED_77", false));
        assertEquals("Ram Sharma", prefs.getString("USER_NAME", null));
        // Submitting subscribes to a topic named after the quiz id.
        assertTrue(topics().contains("/topics/quiz-77"));

        click(withText(root, app.getString(R.string.quiz_submitted_past)));
        // The reopened quiz is marked as submitted and shows the answer that was picked.
        Host.runUntilShown(root, "Submitted");
        assertNotNull(withText(root, "Sagarmatha"));
    }

    @Test
    public void aQuizTheServerSaysIsAnsweredShowsSubmittedWithTheOwnAnswersOnReopening() throws Exception {
        // Replaces the submit reply with a refusal before the screen opens.
        write("quizzes/77/responses.post", "{\"success\":false,\"errorCode\":4090,\"message\":\"Already answered\"}");
        // Contact details saved earlier prefill the form, so this test submits without filling it
        // or picking a country.
        prefs.edit().putString("USER_NAME", "Ram Sharma").putString("USER_PHONE", "984123456")
                .putString("USER_EMAIL", "ram@mail.com").putString("USER_COUNTRY", "Nepal").commit();
        View root = open();
        answerAll(root);
        assertEquals("Ram Sharma", ((EditText) root.findViewById(R.id.name)).getText().toString());
        click(root.findViewById(R.id.submit));
        // A refusal still leads to the submitted screen, with the server's "already answered"
        // meaning shown as its message.
        Host.runUntilShown(root, app.getString(R.string.quiz_submitted_past));
        assertNotNull(withText(root, "You have already answered today's quiz. Try again tomorrow"));

        // A second screen must treat quiz 77 as submitted: no Start button, and both chosen
        // answers shown.
        View again = open();
        Host.runUntilShown(again, "Submitted");
        assertNotNull(withText(again, "Submitted"));
        assertNull(withText(again, "Start quiz"));
        assertNotNull(withText(again, "Sagarmatha"));
        assertNotNull(withText(again, "Rupandehi"));
    }

    @Test
    public void theContactFormRefusesEmptyAndInvalidFields() throws Exception {
        View root = open();
        answerAll(root);
        EditText name = root.findViewById(R.id.name);
        EditText phone = root.findViewById(R.id.phone);
        EditText email = root.findViewById(R.id.email);

        // The name is empty, the phone has 5 digits and the email has no dot; with no country
        // picked, the country error comes as a toast.
        fillForm(root, "", "98412", "ram@mail");
        click(root.findViewById(R.id.submit));
        assertEquals("Please check your name", String.valueOf(name.getError()));
        assertEquals("Please check your phone number", String.valueOf(phone.getError()));
        assertEquals("Please check your email address", String.valueOf(email.getError()));
        assertEquals("Please select a country from list", ShadowToast.getTextOfLatestToast());

        // A 10-character phone is still refused when it contains letters.
        fillForm(root, "Ram", "98412345ab", "ram@mail.com");
        pickCountry(root, "Nepal");
        click(root.findViewById(R.id.submit));
        assertEquals("Please check your phone number", String.valueOf(phone.getError()));

        // An email without an @ is refused.
        fillForm(root, "Ram", "984123456", "ram.mail.com");
        click(root.findViewById(R.id.submit));
        assertEquals("Please check your email address", String.valueOf(email.getError()));
        Host.settle();
        // No request was ever posted, since the server never wrote a "posted" folder.
        assertFalse(new File(data.getRoot(), "posted").exists());
        // The form stays on screen after each refusal.
        assertNotNull(root.findViewById(R.id.submit));
    }

    @Test
    public void aReplyToAnotherRequestLeavesTheStartedQuizLoadingUntilItsOwnComes() {
        View root = open();
        Host.runUntilShown(root, "Start quiz");
        withText(root, "Start quiz").performClick();
        // An active-quiz reply with another request id, plus an error for the "past" request, must
        // not end the loading started by the tap.
        ActiveQuizFetchEvent other = new ActiveQuizFetchEvent();
        other.requestId = 231;
        BusProvider.getUIBusInstance().post(other);
        BusProvider.getUIBusInstance().post(new FetchErrorEvent(-1, "Data not obtained", "past"));
        assertTrue(Host.runUntilShown(root, "Highest mountain?", "Sagarmatha"));
    }

    @Test
    public void pullToRefreshShowsAnActiveQuizThatFailedBeforeAndStopsWhenItFailsLast() throws Exception {
        AtomicReference<String> active = new AtomicReference<>();
        // This context covers the quizzes path more precisely than the one Host.serve set up, so
        // the server routes those requests here. Each reply runs on its own thread, so the delayed
        // reply does not hold up the others.
        server.createContext("/_ah/api/quiz/v1/quizzes", exchange -> new Thread(() -> {
            // A null active reply stands for a failure: the client gets 404 with the 4-byte body
            // "null", after a one-second delay.
            String reply = exchange.getRequestURI().getQuery().contains("ACTIVE") ? active.get() : PAST;
            try {
                // A failing active quiz answers after the past list.
                Thread.sleep(reply == null ? 1000 : 0);
                byte[] body = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception ignored) {
            }
            exchange.close();
        }).start());
        View root = open();
        Host.runUntilShown(root, "Could not load active quiz at this time. Try again later");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.quiz_list).getParent();
        // The refresh listener is read from SwipeRefreshLayout's private field and called
        // directly, as a pull would call it.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        // A second failure binds the row's other view too, so the real quiz lands on one hidden before.
        refresh.onRefresh();
        // The active quiz still fails here, and the spinner must stop anyway.
        assertTrue(Host.runUntil(() -> !swipe.isRefreshing()));
        Host.settle();
        active.set(ACTIVE);
        refresh.onRefresh();
        // Once the server has the quiz again, the active row must show it after the earlier
        // failures.
        assertTrue(Host.runUntilShown(root, "Start quiz"));
        active.set(null);
        // When the last refresh fails, the refreshing indicator must still turn off.
        refresh.onRefresh();
        assertTrue(Host.runUntil(() -> !swipe.isRefreshing()));
    }

    @Test
    public void aQuizThatCannotLoadShowsTryAgainWhichLoadsItOnceTheServerIsBack() throws Exception {
        View root = open();
        Host.runUntilShown(root, "Start quiz");
        // The port is kept so the server can be restarted where the app already sends its
        // requests.
        int port = server.getAddress().getPort();
        server.stop(0);
        click(withText(root, "Start quiz"));
        Host.runUntil(() -> root.findViewById(R.id.try_again_view).isShown());
        assertEquals("Cannot load data. Please try again later", ((TextView) root.findViewById(R.id.error_message)).getText().toString());

        // StubServer is started on the same port and answers from the same folder.
        server = StubServer.start(port, data.getRoot());
        click(root.findViewById(R.id.try_again_view));
        assertTrue(Host.runUntilShown(root, "Highest mountain?", "Sagarmatha"));
    }

    @Test
    public void theActiveRowSaysWhenNoQuizIsActiveOrItCouldNotLoad() throws Exception {
        // A successful reply with no items means no quiz is active.
        write("quizzes?limit=1&status=ACTIVE", "{\"success\":true}");
        View root = open();
        Host.runUntilShown(root, "No quiz active at this time. Try again later");
        assertNotNull(withText(root, "No quiz active at this time. Try again later"));
        assertNull(withText(root, "Start quiz"));

        // With the server down, the active row shows the load error instead.
        server.stop(0);
        View down = open();
        Host.runUntilShown(down, "Could not load active quiz at this time. Try again later");
        assertNotNull(withText(down, "Could not load active quiz at this time. Try again later"));
        assertNull(withText(down, "Start quiz"));
    }

    @Test
    public void pastQuizzesStayListedFromTheCacheWhenTheServerIsDown() throws Exception {
        open();
        // The past quizzes that came are saved to the cache on another thread.
        Host.runUntil(() -> QuizDatabaseHelper.getInstance(app).loadPastQuiz(0, 20).size() == 2);
        server.stop(0);
        // The error shows in a snackbar for a short while on the device's clock, which passes as the
        // screen animates while it waits: it is looked for from the start, not once the screen settles.
        View down = start();
        Host.runUntilShown(down, "Could not load past quiz");
        assertNotNull(withText(down, "Could not load past quiz"));
        // The cached past quizzes and their winners are still listed.
        Host.runUntilShown(down, "Longest river?");
        assertNotNull(withText(down, "Longest river?"));
        assertNotNull(withText(down, "1. Sita Rai, Nepal"));
    }

    @Test
    public void theNotificationItemTurnsQuizNotificationsOffAndOn() throws Exception {
        open();
        QuizActivity activity = opened.get(0).get();
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification);
        // Quiz notifications start switched on.
        assertTrue(item.isChecked());
        // Subscribing first means the topic's removal can be seen afterwards.
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/quiz");

        // Each selection flips both the QUIZ_NOTIFY preference and the topic subscription.
        activity.onOptionsItemSelected(item);
        assertFalse(prefs.getBoolean("QUIZ_NOTIFY", true));
        assertFalse(topics().contains("/topics/quiz"));

        activity.onOptionsItemSelected(item);
        assertTrue(prefs.getBoolean("QUIZ_NOTIFY", false));
        assertTrue(topics().contains("/topics/quiz"));
    }

    private View open() {
        // open() adds a settle after start(), for tests that check the screen only once it is
        // idle.
        View root = start();
        Host.settle();
        return root;
    }

    private View start() {
        // setup() runs the activity through create, start, resume and visible; the controller is
        // kept for tearDown.
        ActivityController<QuizActivity> controller = Robolectric.buildActivity(QuizActivity.class).setup();
        opened.add(controller);
        // The decor view is returned, so lookups cover the whole window, toolbar included.
        return controller.get().getWindow().getDecorView();
    }

    /**
     * Picks "b" for the first question and "a" for the second, confirming each with Continue.
     */
    private void answerAll(View root) {
        Host.runUntilShown(root, "Start quiz");
        click(withText(root, "Start quiz"));
        Host.runUntilShown(root, "Highest mountain?", "Sagarmatha");
        answer(root, "Highest mountain?", "Sagarmatha");
        answer(root, "Where is Lumbini?", "Rupandehi");
        // The submit button appears once the last answer is confirmed.
        Host.runUntil(() -> root.findViewById(R.id.submit) != null);
    }

    private void answer(View root, String question, String option) {
        // Lookups stay inside the question's own page, so a Continue on another page cannot be
        // clicked.
        ViewGroup page = (ViewGroup) withText(root, question).getParent();
        // The option's row, the label's parent, is what takes the click.
        click((View) withText(page, option).getParent());
        Host.settle();
        click(withText(page, app.getString(R.string.quiz_continue)));
        Host.settle();
    }

    private void fillForm(View root, String name, String phone, String email) {
        ((EditText) root.findViewById(R.id.name)).setText(name);
        ((EditText) root.findViewById(R.id.phone)).setText(phone);
        ((EditText) root.findViewById(R.id.email)).setText(email);
    }

    /**
     * Opens the country popup and taps the entry, as the list in the popup window shows it.
     */
    private void pickCountry(View root, String country) throws Exception {
        click(root.findViewById(R.id.country));
        Host.settle();
        // The popup lives in its own window, outside the activity's views, so the window list is
        // read from WindowManagerGlobal's private mViews; the last entry is the newest window, the
        // popup.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> windows = (List<?>) views.get(global);
        View entry = withText((View) windows.get(windows.size() - 1), country);
        android.widget.ListView list = null;
        // Walks up from the label to the ListView's direct child, then clicks that item with its
        // position and id, as a tap would.
        for (View v = entry; list == null; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.ListView) {
                list = (android.widget.ListView) v.getParent();
                list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
            }
        }
        Host.settle();
        // The chosen country must show in the form's country field.
        assertEquals(country, ((TextView) root.findViewById(R.id.country)).getText().toString());
    }

    private static void click(View view) {
        // A missing view fails here with an assertion rather than a NullPointerException, and each
        // click is followed by a settle.
        assertNotNull(view);
        view.performClick();
        Host.settle();
    }


    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws Exception {
        // The subscribed topics are read from FirebaseMessaging's private "topics" field.
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        return (Set<String>) topics.get(FirebaseMessaging.getInstance());
    }

    private void write(String path, String content) throws Exception {
        File file = new File(api, path);
        // Parent folders are created for nested paths, and writing again replaces an earlier
        // reply, which is how tests change what setUp wrote.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
