/*
 * Checks downloaded episodes against the DownloadMediaDAO store. Each test writes a small file
 * into the store's directory, persists a metadata map naming that file, and registers the file
 * with ShadowMediaPlayer so playback can be prepared without real audio. The first test opens
 * RadioProgramActivity in its saved mode, checks the listed row, plays it, then deletes it through
 * the row menu and the confirmation dialog. The second sends playFromMediaId to the live radio
 * screen's controller with no list opened. The store's singleton is shared across tests, which is
 * why the second test clears it when done.
 */
package com.sellavel.ui;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvofen.mediaplayer.MusicServiceHost;
import com.sellavel.Host;
import com.sellavel.R;
import com.sellavel.media.DownloadMediaDAO;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MusicServiceHost.Controls.class, MusicServiceHost.Controller.class})
public class SavedProgramTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsDownloadedEpisodesPlaysAndDeletesThem() throws Exception {
        File file = new File(DownloadMediaDAO.getDirectory(), "ep2.mp3");
        // The bytes only make the file exist; nothing checks their content, and the delete at the
        // end is judged by this file being gone.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Map<String, String> saved = new HashMap<>();
        saved.put(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "_downloaded_1");
        saved.put("__SOURCE__", file.getAbsolutePath());
        saved.put(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, "Episode 2");
        saved.put(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, "25:30");
        // Duration in milliseconds: 1,530,000 ms is 1,530 s, or 25 min 30 s, the same span the
        // description shows as 25:30.
        saved.put(MediaMetadataCompat.METADATA_KEY_DURATION, "1530000");
        DownloadMediaDAO.getInstance().persist(saved);
        // Without registered info, Robolectric's ShadowMediaPlayer rejects an unknown data source;
        // this gives the file a 1,530,000 ms duration and a zero preparation delay, so preparing
        // finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1530000, 0));

        Activity activity = Robolectric.buildActivity(RadioProgramActivity.class,
                new Intent(app, RadioProgramActivity.class).putExtra("opts", "saved")).setup().get();
        RecyclerView list = RadioProgramTest.loadedList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Episode 2", RadioProgramTest.text(list, 0, R.id.title));
        assertEquals("25:30", RadioProgramTest.text(list, 0, R.id.duration));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        // The result of runUntil is not asserted here; the assertion after it reports the actual
        // state if playing is never reached.
        Host.runUntil(() -> LiveRadioTest.state(activity) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, LiveRadioTest.state(activity));

        // Opens the row's menu, then confirms with the latest dialog's positive button.
        row.findViewById(R.id.menuImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> list.getAdapter().getItemCount() == 0);
        // The list empties before the deletion's other effects are checked, so Host.settle runs
        // first to let pending work finish.
        Host.settle();
        assertFalse(file.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateView).getVisibility());
    }

    /**
     * A controller (here the live radio screen's) asks for downloads by id before any screen has
     * listed them: a stored one plays, an unknown one is an error.
     */
    @Test
    public void downloadsPlayByIdBeforeTheListIsOpened() throws Exception {
        HttpServer server = Host.serve(new File("stubs/data"));
        File file = new File(DownloadMediaDAO.getDirectory(), "ep3.mp3");
        Files.write(file.toPath(), new byte[]{1});
        Map<String, String> saved = new HashMap<>();
        saved.put(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "_downloaded_3");
        saved.put("__SOURCE__", file.getAbsolutePath());
        DownloadMediaDAO.getInstance().persist(saved);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        Activity activity = LiveRadioTest.liveRadio();
        // Commands are sent only once LiveRadioTest.state reports something other than -1, so
        // playFromMediaId reaches a controller that already has a state.
        Host.runUntil(() -> LiveRadioTest.state(activity) != -1);
        MediaControllerCompat.getMediaController(activity).getTransportControls().playFromMediaId("_downloaded_3", null);
        Host.runUntil(() -> LiveRadioTest.state(activity) == PlaybackStateCompat.STATE_PLAYING);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, LiveRadioTest.state(activity));
        // No metadata was persisted for this id, so playback ends in STATE_ERROR.
        MediaControllerCompat.getMediaController(activity).getTransportControls().playFromMediaId("_downloaded_4", null);
        Host.runUntil(() -> LiveRadioTest.state(activity) == PlaybackStateCompat.STATE_ERROR);
        assertEquals(PlaybackStateCompat.STATE_ERROR, LiveRadioTest.state(activity));
        server.stop(0);
        // The next test reads its own files, not the list this one left cached.
        ReflectionHelpers.setStaticField(DownloadMediaDAO.class, "mInstance", null);
    }
}
