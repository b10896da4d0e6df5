/*
 * Runs ChannelActivity under Robolectric against YouTubeApiStub. Each test serves a data file,
 * launches the launcher activity, and waits until the loading dialog closes. It then checks the
 * list's items and whether newbtn and oldvdbtn are enabled. Paging tests write a 120-video channel
 * to a temporary file, so pages of 50 begin at episodes 1, 51 and 101.
 */
package com.lanvidex.youtubeintegration;

import static com.lanvidex.youtubeintegration.Start.await;
import static com.lanvidex.youtubeintegration.Start.awaitResponse;
import static com.lanvidex.youtubeintegration.Start.launch;
import static com.lanvidex.youtubeintegration.Start.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopApi() {
        // Every test here calls serve, so Start.api is the server that this test started.
        Start.api.stop();
    }

    /** A data file of the app's channel whose videos have these titles, newest first. */
    private String channel(String... titles) throws Exception {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // Each date is one second older than the last, so the stub's newest-first sort keeps
            // the given order. Ids run v0, v1 and so on. The second field must match the channelId
            // the app requests, because the stub drops every other line.
            lines.add(Instant.parse("2026-01-01T00:00:00Z").minusSeconds(i)
                    + "\tUCtqxgit9kUx1g4jaFPHkqFA\tvideo\tv" + i + "\t" + titles[i] + "\tabout " + titles[i]);
        }
        File file = folder.newFile();
        Files.write(file.toPath(), lines);
        return file.getPath();
    }

    /** 120 videos, 3 pages of 50: "Shinchan Ep 1" is the newest. */
    private ChannelActivity launchOnEpisodes() throws Exception {
        String[] titles = new String[120];
        for (int i = 0; i < titles.length; i++) {
            // Index i holds episode i+1, so Ep 1 is newest and the last page, at offset 100, holds
            // 120 - 100 = 20 rows.
            titles[i] = "Shinchan Ep " + (i + 1);
        }
        serve(channel(titles));
        ChannelActivity activity = launch();
        awaitResponse(activity);
        return activity;
    }

    private static List<String> rows(ChannelActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.lvVideo.getAdapter().getCount(); i++) {
            titles.add(((VideoDetails) activity.lvVideo.getAdapter().getItem(i)).getVideoName());
        }
        return titles;
    }

    /** Presses the button, scrolls the list before the response arrives, then awaits the rows. */
    private static void click(ChannelActivity activity, View button) throws InterruptedException {
        button.performClick();
        activity.lvVideo.scrollListBy(activity.lvVideo.getHeight());
        // This returns as soon as any row exists. It therefore waits for the new page only if
        // pressing the button empties the list first; otherwise the old page would be asserted.
        await(() -> activity.lvVideo.getAdapter().getCount() > 0);
    }

    private static long dispatcherThreads() {
        // Counts Volley dispatcher threads across the whole JVM, so building a second RequestQueue
        // while paging would raise the count.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private static void assertPage(ChannelActivity activity, int first, int count, boolean newer, boolean older) {
        List<String> rows = rows(activity);
        // first is the episode number expected in row 0, and newer and older are the expected
        // enabled states of newbtn and oldvdbtn.
        assertEquals("Shinchan Ep " + first, rows.get(0));
        assertEquals(count, rows.size());
        assertEquals(newer, activity.newbtn.isEnabled());
        assertEquals(older, activity.oldvdbtn.isEnabled());
    }

    @Test
    public void startShowsTheChannelsShinchanVideosNewestFirst() throws Exception {
        serve("stubs/server/sample.tsv");
        ChannelActivity activity = launch();
        awaitResponse(activity);

        assertEquals(Arrays.asList("Shinchan Ep 3 - The beach", "shinchan Ep 2 - Picnic day",
                "Shinchan Ep 1 - The new school"), rows(activity));
        assertFalse(activity.loading.isShowing());
        assertFalse(activity.newbtn.isEnabled());
        assertFalse(activity.oldvdbtn.isEnabled());
    }

    @Test
    public void olderButtonPagesToTheLastPage() throws Exception {
        ChannelActivity activity = launchOnEpisodes();
        assertPage(activity, 1, 50, false, true);
        // Taken after the first page has loaded, so the queue's threads already exist and the
        // later pages must reuse them.
        long dispatchers = dispatcherThreads();

        click(activity, activity.oldvdbtn);
        assertPage(activity, 51, 50, true, true);

        click(activity, activity.oldvdbtn);
        // The stub sends no nextPageToken when end reaches the channel's size, so the older button
        // turns off.
        assertPage(activity, 101, 20, true, false);
        assertEquals("threads started by paging", dispatchers, dispatcherThreads());
    }

    @Test
    public void newerButtonPagesBackToTheFirstPage() throws Exception {
        ChannelActivity activity = launchOnEpisodes();
        click(activity, activity.oldvdbtn);

        click(activity, activity.newbtn);
        // From offset 50 the stub's prevPageToken is P0 (max(0, 50 - 50)), which its offset method
        // accepts as the first page.
        assertPage(activity, 1, 50, false, true);
    }

    @Test
    public void tokenWordsInTitlesKeepTheLastPage() throws Exception {
        // Titles containing the token field names check that the app reads tokens as JSON fields
        // rather than by searching the text. Two videos fit on one page, so the stub sends no
        // token at all.
        serve(channel("Shinchan and the nextPageToken", "Shinchan finds a prevPageToken"));
        ChannelActivity activity = launch();
        awaitResponse(activity);

        assertEquals(Arrays.asList("Shinchan and the nextPageToken", "Shinchan finds a prevPageToken"), rows(activity));
        assertFalse(activity.oldvdbtn.isEnabled());
    }

    @Test
    public void failedOrUnreadableResponseDismissesTheDialog() throws Exception {
        serve("stubs/server/sample.tsv");
        // The base now ends in thumbnail.png?, so the path the app adds becomes query text, and
        // the server answers with the PNG and status 200.
        System.setProperty("youtube.api", Start.api.base().replace("youtube/v3/", "thumbnail.png?"));
        ChannelActivity unreadable = launch(); // answered 200 with an image, not JSON
        awaitResponse(unreadable);
        assertFalse(unreadable.loading.isShowing());

        // With the server stopped, the next request cannot connect, whatever youtube.api points
        // at, so this takes the error path.
        Start.api.stop();
        ChannelActivity activity = launch();
        awaitResponse(activity);

        assertFalse(activity.loading.isShowing());
        assertEquals(0, activity.videoDetailsArrayList.size());
    }

    @Test
    public void uncaughtExceptionsStillReachTheDefaultHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handled = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handled.add(e));
        try {
            serve("stubs/server/sample.tsv");
            // The recording handler is installed before launch, so any handler the app installs
            // must pass exceptions on to this one.
            launch();
            RuntimeException crash = new RuntimeException("crash");
            // Calls the handler that is now the default, the app's own if it replaced this one,
            // directly on this thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Arrays.asList(crash), handled);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void tappingARowPlaysThatVideo() throws Exception {
        serve("stubs/server/sample.tsv");
        ChannelActivity activity = launch();
        awaitResponse(activity);

        // The test builds row 1 and clicks that view, so the row view itself must handle the
        // click. Row 1 is the second-newest sample video.
        activity.lvVideo.getAdapter().getView(1, null, activity.lvVideo).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("shin0002", started.getStringExtra("videoId"));

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        WebView webView = video.findViewById(R.id.webView);
        assertEquals("https://www.youtube.com/embed/shin0002?autoplay=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bannerShowsTenSecondsAfterItLoaded() throws Exception {
        serve("stubs/server/sample.tsv");
        // Read before launch, so the 9999 ms mark is counted from roughly when the ad's load
        // callback was posted.
        long start = SystemClock.uptimeMillis();
        ChannelActivity activity = launch(); // the ad loads in here, and a few frames move the clock

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Idles until 1 ms short of ten seconds after start, less the time launch already used;
        // the next 100 ms must then cross that mark.
        looper.idleFor(Duration.ofMillis(start + 9999 - SystemClock.uptimeMillis()));
        assertEquals(View.GONE, activity.adView.getVisibility());
        looper.idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, activity.adView.getVisibility());
    }
}
