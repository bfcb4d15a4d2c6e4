package com.sellavel.election.nepalelection2074.home;

import android.content.Intent;
import android.view.View;

import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.Screens;
import com.sellavel.election.nepalelection2074.search.ElectionSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ElectionHomeTest {
    @Rule
    public Screens.Sample sample = new Screens.Sample();

    @Test
    public void homeShowsSummaryNewsAreaResultAndFeaturedAndLinksOn() {
        ElectionHomeActivity home = Screens.start(ElectionHomeActivity.class, null);
        List<String> texts = Screens.texts(home, "प्रतिनिधिसभा - १/१६५", "काठमाडौं १ मा एमाले विजयी", "काठमाडौं क्षेत्र नं. १", "हरि कार्की", "ललितपुर");
        assertTrue(texts.toString(), texts.contains("प्रतिनिधिसभा - १/१६५"));
        assertTrue(texts.contains("काठमाडौं १ मा एमाले विजयी"));
        assertTrue(texts.contains("काठमाडौं क्षेत्र नं. १"));
        assertTrue(texts.contains("हरि कार्की"));
        assertTrue(texts.contains("ललितपुर"));

        home.findViewById(R.id.option1).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Screens.LINK + "parties", String.valueOf(link.getData()));
        assertEquals("com.sellavel", link.getPackage());
        home.findViewById(R.id.option4).performClick();
        assertEquals(Screens.LINK + "news", Screens.nextLink());

        home.findViewById(R.id.search).performClick();
        assertEquals(ElectionSearchActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.fb_share_btn).performClick();
        assertEquals("com.facebook.FacebookActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedChoiceOpensTheChosenArea() {
        ElectionHomeActivity home = Screens.start(ElectionHomeActivity.class, null);
        home.findViewById(R.id.confirm_chooser).performClick();
        assertEquals(null, Screens.nextLink());

        new com.norvofen.common.util.HamroPreferenceManager(home).saveValue("ELECTION_2074_AREA", 102L);
        home = Screens.start(ElectionHomeActivity.class, null);
        View chooser = home.findViewById(R.id.area_chooser);
        Host.runUntilShown(chooser, "क्षेत्र नं. २");
        assertEquals("क्षेत्र नं. २", ((android.widget.TextView) chooser).getText().toString());
        home.findViewById(R.id.confirm_chooser).performClick();
        assertEquals(Screens.LINK + "areas?area=102", Screens.nextLink());
    }
}
