/*
 * Test helpers plus a runnable start. serve starts YouTubeApiStub and puts its base address in the
 * youtube.api property, so it must run before launch. launch builds the manifest's launcher
 * activity with Robolectric, and await and awaitResponse pump the main looper until the loading
 * dialog closes. start chains these steps and prints each row's title and description, then both
 * button states.
 */
package com.lanvidex.youtubeintegration;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import youtubeapi.YouTubeApiStub;

/**
 * Starts the app as a phone's launcher would, against the YouTube Data API stand-in on the data file
 * youtube.data (stubs/server/sample.tsv by default), and prints what the screen then shows. It is
 * not part of the test run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Shared with ChannelActivityTest, whose stopApi stops it after each test. Each call to serve
     * replaces it without stopping the earlier server.
     */
    static YouTubeApiStub api;

    /** Starts the API stand-in on a data file and points the app at it. */
    static void serve(String data) throws Exception {
        api = new YouTubeApiStub(Paths.get(data));
        System.setProperty("youtube.api", api.base());
    }

    /** Launches the manifest's launcher activity. */
    static ChannelActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity is resolved from the manifest rather than named here, so the cast to
        // ChannelActivity below fails if the launcher is any other activity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (ChannelActivity) Robolectric.buildActivity(activity, launcher).setup().get();
    }

    /** Runs the main looper, whose clock this moves, until done or about 10 s of real time. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper's clock 50 ms to run posted work, then sleeps 50 ms so
        // Volley's threads can deliver. After 200 rounds it returns without error, and the
        // caller's assertions then fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Waits until the "please wait" dialog is gone, after a response or an error. */
    static void awaitResponse(ChannelActivity activity) throws InterruptedException {
        await(() -> !activity.loading.isShowing());
    }

    @Test
    public void start() throws Exception {
        serve(System.getProperty("youtube.data", "stubs/server/sample.tsv"));
        ChannelActivity activity = launch();
        awaitResponse(activity);
        ListView list = activity.findViewById(R.id.videoList);
        System.out.println("Rows: " + list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.video_title)).getText() + " -- "
                    + ((TextView) row.findViewById(R.id.video_descriptio)).getText());
        }
        System.out.println("Newer videos button enabled: " + activity.newbtn.isEnabled());
        System.out.println("Older videos button enabled: " + activity.oldvdbtn.isEnabled());
        api.stop();
    }
}
