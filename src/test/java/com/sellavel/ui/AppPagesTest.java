/*
 * Robolectric tests for three kinds of app pages: the settings screen, the contact page, and the
 * about and follow-us pages. The settings test changes switches and then reads back the default
 * shared preferences, the language store and the messaging topics. The page tests first write
 * their content as files under a kv folder, then start Host.serve on the temporary root, open the
 * activity and poll with Host.runUntil until the expected text appears. texts() flattens what is
 * on screen into a list of strings that the assertions compare against.
 */
package com.sellavel.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.norvofen.common.nepcal.Utility;
import com.norvofen.common.util.LanguageUtility;
import com.sellavel.Host;
import com.sellavel.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by serve(), so it stays null in the settings test; tearDown checks for null before
     * stopping it.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void settingsStoreEachToggleUnderTheKeyItsReaderUses() {
        // Subscribing first means the later assertion can show that turning quiz alerts off
        // removes this topic, not that it was never added.
        FirebaseMessaging.getInstance().subscribeToTopic("/topics/quiz");
        // setup() runs the activity through create, start and resume, so the switches are bound
        // and their checked state can be read.
        Activity settings = Robolectric.buildActivity(AppPreferences.class, new Intent(app, AppPreferences.class)).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        // Shown with the readers' defaults.
        assertTrue(((SwitchCompat) settings.findViewById(R.id.pref_show_notification)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.pref_quiz_notify)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.pref_12hr_time)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.pref_unicode_fix)).isChecked());

        // One click flips each switch away from its default, and the last click picks English as
        // the language.
        settings.findViewById(R.id.pref_show_notification).performClick();
        settings.findViewById(R.id.pref_quiz_notify).performClick();
        settings.findViewById(R.id.pref_12hr_time).performClick();
        settings.findViewById(R.id.pref_unicode_fix).performClick();
        settings.findViewById(R.id.pref_language_en).performClick();
        // Queued work must finish before the stored values are read.
        Host.settle();

        // Each default given to getBoolean is the opposite of the expected value, so a missing key
        // fails the assertion and only a stored value passes.
        assertFalse(prefs.getBoolean("showNotification", true));
        assertFalse(prefs.getBoolean("QUIZ_NOTIFY", true));
        assertFalse(topics().contains("/topics/quiz"));
        assertFalse(prefs.getBoolean(Utility.KEY_12HR_TIME, true));
        assertTrue(prefs.getBoolean(Utility.KEY_UNICODE_FIX, false));
        assertTrue(Utility.isUnicodeAltered());
        assertEquals("en", LanguageUtility.getCurrentLanguage(app));
        // The chosen language must also be saved in the separate "LanguageUtility" preferences
        // under "currentLang".
        assertEquals("en", app.getSharedPreferences("LanguageUtility", 0).getString("currentLang", null));

        // A second click turns quiz alerts back on, which must both store true and subscribe to
        // the topic again.
        settings.findViewById(R.id.pref_quiz_notify).performClick();
        assertTrue(prefs.getBoolean("QUIZ_NOTIFY", false));
        assertTrue(topics().contains("/topics/quiz"));
        // Sets the language back to "ne" after the switch to English above.
        LanguageUtility.setCurrentLanaguage(app, "ne");
    }

    @Test
    public void contactPageShowsItsSectionsFromTheServer() throws Exception {
        // Two sections are served, and the second has an empty contacts array.
        serve("ujyaalo_contact", "{\"items\":[{\"title\":\"Studio\",\"contacts\":[{\"type\":\"phone\",\"content\":\"01-5552000\"},"
                + "{\"type\":\"email\",\"content\":\"studio@ujyaalo.example\"}]},{\"title\":\"News desk\",\"contacts\":[]}]}");

        Activity contact = Robolectric.buildActivity(ContactActivity.class, new Intent(app, ContactActivity.class)).setup().get();

        // The last section title is the final text to appear, so the test waits for it before
        // reading the list.
        assertTrue(Host.runUntil(() -> texts(contact.getWindow().getDecorView()).contains("News desk")));
        List<String> texts = texts(contact.findViewById(R.id.contact_list));
        // Each section's title comes before its contacts, and a section with no contacts adds only
        // its title.
        assertEquals(List.of("Studio", "01-5552000", "studio@ujyaalo.example", "News desk"), texts);
        // Index 2 picks the email row, which assumes the list's direct children follow the same
        // order as the flattened texts: 0 Studio, 1 phone, 2 email.
        TextView mail = (TextView) ((ViewGroup) contact.findViewById(R.id.contact_list)).getChildAt(2);
        assertEquals(1, mail.getUrls().length);
        assertEquals("mailto:studio@ujyaalo.example", mail.getUrls()[0].getURL());
    }

    @Test
    public void aboutAndFollowUsPagesShowTheirContent() throws Exception {
        // serve() returns the kv folder, so the follow-us entry can be written next to the about
        // entry on the same server.
        File kv = serve("ujyaalo_about", "<p>Ujyaalo 90 Network, Kathmandu.</p>");
        Files.write(new File(kv, "ujyaalo_follow_us").toPath(), "<a href=\"https://facebook.example/ujyaalo\">Facebook</a>".getBytes(StandardCharsets.UTF_8));

        ActivityController<AboutUSActivity> aboutController = Robolectric.buildActivity(AboutUSActivity.class, new Intent(app, AboutUSActivity.class)).setup();
        Activity about = aboutController.get();
        assertTrue(Host.runUntil(() -> texts(about.getWindow().getDecorView()).toString().contains("Ujyaalo 90 Network, Kathmandu.")));
        // The about page is taken through pause, stop and destroy before the follow-us page opens.
        aboutController.pause().stop().destroy();

        Activity follow = Robolectric.buildActivity(FollowUSActivity.class, new Intent(app, FollowUSActivity.class)).setup().get();
        assertTrue(Host.runUntil(() -> texts(follow.getWindow().getDecorView()).contains("Facebook")));
        TextView content = (TextView) follow.findViewById(R.id.content);
        // The anchor's href becomes the single URL span on the content view.
        assertEquals("https://facebook.example/ujyaalo", content.getUrls()[0].getURL());
    }

    /**
     * TemporaryFolder.newFolder fails if the folder already exists, so a test can call this only
     * once.
     */
    private File serve(String key, String value) throws Exception {
        File kv = data.newFolder("kv");
        Files.write(new File(kv, key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        // The server is rooted at the temporary root, so every key must sit under its kv/
        // subfolder.
        server = Host.serve(data.getRoot());
        return kv;
    }

    /**
     * Walks the tree depth first in child order and collects a TextView's text only when isShown()
     * is true, which requires the view and all its ancestors to be visible. A hidden TextView adds
     * nothing, and other non-group views add nothing either.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() {
        // Reads the field named "topics" from the messaging instance by reflection, which is why
        // the cast is unchecked.
        return (Set<String>) ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
    }
}
