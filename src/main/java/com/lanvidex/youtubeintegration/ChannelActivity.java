/*
 * Shows a channel's videos in a list, one page of up to 50 search results at a time, behind a
 * spinner dialog and above a banner ad. onCreate builds the list and adapter, starts the ad, shows
 * the dialog, requests the first page, and wires two buttons that each clear the list and request
 * another page using a stored page token. showVideo's response listener parses the JSON and stores
 * the next and previous tokens. It sets the buttons to match, keeps only matching video items, and
 * passes them to the adapter through the shared ArrayList before dismissing the dialog. The error
 * listener only logs and dismisses.
 */
package com.lanvidex.youtubeintegration;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelActivity extends AppCompatActivity {
    /**
     * Log tag for the activity's own log calls; TestAsync uses its own tag.
     */
    String TAG = "ChannelActivity";
    /** The API's address; the system property youtube.api points it elsewhere. */
    String API = System.getProperty("youtube.api", "https://www.googleapis.com/youtube/v3/");
    /**
     * Adapter over videoDetailsArrayList; it reads that same list object, so each clear or add
     * here must be followed by notifyDataSetChanged before the ListView redraws.
     */
    CustomListAdapter customListAdapter;
    /**
     * The one list instance shared with the adapter; it is cleared and refilled, never reassigned
     * after onCreate, so the adapter's reference stays valid.
     */
    ArrayList<VideoDetails> videoDetailsArrayList;
    String searchName;
    ListView lvVideo;
    /**
     * Page tokens from the latest response that carried them; they start empty and keep their old
     * value when a response lacks the key. oldvdbtn sends NEXT_PAGE_TOKEN and newbtn sends
     * PREV_PAGE_TOKEN.
     */
    String NEXT_PAGE_TOKEN = "";
    String PREV_PAGE_TOKEN = "";
    /**
     * Single dialog created by prograssbar in onCreate and dismissed by showVideo's response,
     * parse-failure and error paths; nothing shows it again for later pages.
     */
    ProgressDialog loading = null;

    AdView adView;
    /**
     * showVideo enables each button when the last response carried its token and disables it
     * otherwise.
     */
    Button newbtn,oldvdbtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        // Log uncaught exceptions, then hand them on to the handler set before, which ends the app.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The wrapper is installed for the whole process, not only this activity, and captures
        // whatever handler was the default when this onCreate ran.
        Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The tag includes a frame from the current thread's stack trace, and
                // String.valueOf turns a null message into the text null rather than passing a
                // null reference.
                Log.e("Error"+Thread.currentThread().getStackTrace()[2],String.valueOf(e.getLocalizedMessage()));
                // Null when no handler was set before; then the exception is only logged here.
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });

        lvVideo = findViewById(R.id.videoList);

        videoDetailsArrayList = new ArrayList<>();
        // Built before any request so the response listener can use it; it is attached to lvVideo
        // only inside that listener.
        customListAdapter = new CustomListAdapter(ChannelActivity.this, videoDetailsArrayList);

        //Ads loading
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A successful load makes the banner visible after a delay; a failed load only logs the
        // error code and nothing is retried.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e(TAG," onAdLoaded");
                // Posts to the current thread's looper; after 10000 ms the banner becomes visible.
                // Each successful load, including refreshes, posts another such runnable.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Show the ad after 10s
                        adView.setVisibility(View.VISIBLE);
                    }
                }, 10000); //Your timeout in Millis
            }
            @Override
            public void onAdFailedToLoad(int i) {
                Log.e(TAG," Errorcode"+i);
            }
            @Override
            public void onAdOpened() {
            }
            @Override
            public void onAdLeftApplication() {
            }
            @Override
            public void onAdClosed() {
            }
        });


        // The dialog cannot be cancelled, so it stays up until a response or an error dismisses it.
        prograssbar();

        // loading data from web server
        showVideo(API + "search?part=snippet&channelId=UCtqxgit9kUx1g4jaFPHkqFA&order=date&maxResults=50&&key=YOUR_API_KEY");

        // using old new button we are changing video.
         oldvdbtn = findViewById(R.id.button);
         newbtn = findViewById(R.id.button2);
        // Requests the page named by NEXT_PAGE_TOKEN with the same channel, order and page size as
        // the first load.
        oldvdbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is cleared so the new page replaces the current rows instead of adding
                // to them, and the view is told at once, as it must be of every change.
                videoDetailsArrayList.clear();
                customListAdapter.notifyDataSetChanged();

                // If no response has yet stored a token, pageToken is sent empty.
                showVideo(API + "search?part=snippet&channelId=UCtqxgit9kUx1g4jaFPHkqFA&order=date&maxResults=50&pageToken="+NEXT_PAGE_TOKEN+"&key=YOUR_API_KEY");
            }
        });

        // Same steps as oldvdbtn, but with PREV_PAGE_TOKEN, so it steps back one page.
        newbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoDetailsArrayList.clear();
                customListAdapter.notifyDataSetChanged();
                showVideo(API + "search?part=snippet&channelId=UCtqxgit9kUx1g4jaFPHkqFA&order=date&maxResults=50&pageToken="+PREV_PAGE_TOKEN+"&key=YOUR_API_KEY");
                }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle calls are passed on to the ad view; the resume in onResume pairs with this
        // pause.
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }

    /**
     * Must run before showVideo, because loading starts null and every showVideo listener calls
     * loading.dismiss().
     */
    private void prograssbar() {

        loading = new ProgressDialog(this);
        loading.setCancelable(false);
        loading.setMessage("காத்திருக்கவும்...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();

    }

    /**
     * get the NExt and PREV token
     * Done bu using JSON
     * @param url
     */
    private void showVideo(String url) {

        // Uses the app-wide queue from AppController. The request runs only once it is added at
        // the end, and Volley then calls the listeners on the main thread, where they can touch
        // the views.
        RequestQueue requestQueue = AppController.getInstance().getRequestQueue();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A body that is not a JSON object, or one without an items array,
                            // throws JSONException and goes to the catch below.
                            JSONObject mainObject = new JSONObject(response);

                            //convert string to array
                            JSONArray videoArray = mainObject.getJSONArray("items");

                            // has() tests the parsed keys. With a token, oldvdbtn is enabled and
                            // the token saved. Without one this is the last page: the button is
                            // disabled, and the dialog is dismissed and the list shown early,
                            // before the items are parsed.
                            if (mainObject.has("nextPageToken")) {
                                if (!oldvdbtn.isEnabled()) {
                                    oldvdbtn.setEnabled(true);
                                }
                                NEXT_PAGE_TOKEN = mainObject.getString("nextPageToken");
                            } else {
                                //changing the visibity of child
                                loading.dismiss();
                                lvVideo.setVisibility(View.VISIBLE);
                                oldvdbtn.setEnabled(false);
                            }
                            // Same for the previous page. A first page has no prevPageToken, so
                            // newbtn is disabled there and PREV_PAGE_TOKEN keeps any older value.
                            if (mainObject.has("prevPageToken")) {
                                if (!newbtn.isEnabled()) {
                                    newbtn.setEnabled(true);
                                }
                                PREV_PAGE_TOKEN = mainObject.getString("prevPageToken");
                            }
                            else {
                                newbtn.setEnabled(false);

                            }

                            // A second press before the first response came in asks for the same
                            // page, so each response replaces the rows rather than adding to them.
                            videoDetailsArrayList.clear();
                            // Any JSONException inside the loop stops it, and rows added before
                            // the failure stay in the list. thumbnails.medium is read before the
                            // videoId check, so every item needs it, video or not.
                            for (int i = 0; i < videoArray.length(); i++) {

                                JSONObject itemObject = videoArray.getJSONObject(i);

                                //id tag
                                JSONObject idObject = itemObject.getJSONObject("id");

                                //snippet Tag
                                JSONObject snippetObject = itemObject.getJSONObject("snippet");

                                //thumbnail

                                JSONObject thumbnail = snippetObject.getJSONObject("thumbnails").getJSONObject("medium");

                                VideoDetails videoDetails = new VideoDetails();

                                // Only items whose id object, printed as JSON text, contains
                                // videoId become rows; other items are skipped without error.
                                if(videoArray.getJSONObject(i).getJSONObject("id").toString().contains("videoId")) {

                                    //fetching video id
                                    String videoId = idObject.getString("videoId");
                                    Log.e(TAG," New Video Id"+videoId);
                                    videoDetails.setURL(thumbnail.getString("url"));
                                    videoDetails.setVideoName(snippetObject.getString("title"));
                                    videoDetails.setVideoDesc(snippetObject.getString("description"));
                                    videoDetails.setVideoId(videoId);

                                    // Keeps a video only when its title lacks Live and contains
                                    // Shinchan or shinchan. contains is case-sensitive, so
                                    // Shinchan Episode 3 is kept, while Shinchan Live Stream and
                                    // SHINCHAN are dropped. A page of 50 items can therefore yield
                                    // far fewer rows, or none.
                                    if(!snippetObject.getString("title").contains("Live") && snippetObject.getString("title").contains("Shinchan")
                                            ||!snippetObject.getString("title").contains("Live") && snippetObject.getString("title").contains("shinchan")) {
                                        videoDetailsArrayList.add(videoDetails);
                                    }

                                }
                            }

                            // The list gets the adapter with the first parsed page; on later pages
                            // this sets the same adapter again.
                            lvVideo.setAdapter(customListAdapter);
                            customListAdapter.notifyDataSetChanged();

                            //set visible the listview
                            lvVideo.setVisibility(View.VISIBLE);

                            //dismissing the dailog
                            loading.dismiss();

                        } catch (JSONException e) {
                            // The adapter is still notified, since the list may already be cleared
                            // or partly filled, and the dialog is dismissed so the screen is not
                            // left blocked.
                            e.printStackTrace();
                            customListAdapter.notifyDataSetChanged();
                            loading.dismiss();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and HTTP error codes land here. The list stays as the
                // button handler left it, which is empty after a page change.
                error.printStackTrace();
                loading.dismiss();
            }
        });


        // The timeout is 30000 ms (30 s) with 0 retries, so each page is requested once. A failure
        // only reaches the error listener, which logs it and dismisses the dialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Nothing is sent until the request is queued; the listeners above run later, after this
        // method has returned.
        requestQueue.add(stringRequest);
    }


    /**
     * Loads a page with the same parsing as showVideo, started as an AsyncTask. It builds its own
     * request queue on each call and does not clear the list before adding rows. It dismisses the
     * dialog only when a response has no next-page token.
     */
    class TestAsync extends AsyncTask<List<String>, Integer, String> {     /// <Params, Progress, Result>

        /**
         * getSimpleName gives TestAsync, so this task's logs are tagged apart from the activity's.
         */
        String TAG = getClass().getSimpleName();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(List<String>... urls) {
            // Volley.newRequestQueue creates and starts a separate queue on every call, unlike
            // showVideo, which shares AppController's queue.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            StringRequest stringRequest = new StringRequest(Request.Method.GET, urls[0].toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject mainObject = new JSONObject(response);

                                //convert string to array
                                JSONArray videoArray = mainObject.getJSONArray("items");

                                // Checks the raw response text for the token name. getString then
                                // reads the key and throws JSONException into the catch if the key
                                // is absent.
                                if (response.contains("nextPageToken")) {
                                    if (!oldvdbtn.isEnabled()) {
                                        oldvdbtn.setEnabled(true);
                                    }
                                    NEXT_PAGE_TOKEN = mainObject.getString("nextPageToken");
                                } else {
                                    //changing the visibity of child
                                    loading.dismiss();
                                    lvVideo.setVisibility(View.VISIBLE);
                                    oldvdbtn.setEnabled(false);
                                }
                                if (response.contains("prevPageToken")) {
                                    if (!newbtn.isEnabled()) {
                                        newbtn.setEnabled(true);
                                    }
                                    PREV_PAGE_TOKEN = mainObject.getString("prevPageToken");
                                }
                                else {
                                    newbtn.setEnabled(false);

                                }


                                // Rows are appended to whatever the list already holds, because
                                // this path does not clear it first.
                                for (int i = 0; i < videoArray.length(); i++) {

                                    JSONObject itemObject = videoArray.getJSONObject(i);

                                    //id tag
                                    JSONObject idObject = itemObject.getJSONObject("id");

                                    //snippet Tag
                                    JSONObject snippetObject = itemObject.getJSONObject("snippet");

                                    //thumbnail

                                    JSONObject thumbnail = snippetObject.getJSONObject("thumbnails").getJSONObject("medium");

                                    VideoDetails videoDetails = new VideoDetails();

                                    if(videoArray.getJSONObject(i).getJSONObject("id").toString().contains("videoId")) {

                                        //fetching video id
                                        String videoId = idObject.getString("videoId");
                                        Log.e(TAG," New Video Id"+videoId);
                                        videoDetails.setURL(thumbnail.getString("url"));
                                        videoDetails.setVideoName(snippetObject.getString("title"));
                                        videoDetails.setVideoDesc(snippetObject.getString("description"));
                                        videoDetails.setVideoId(videoId);

                                        if(!snippetObject.getString("title").contains("Live") && snippetObject.getString("title").contains("Shinchan")
                                                ||!snippetObject.getString("title").contains("Live") && snippetObject.getString("title").contains("shinchan")) {
                                            videoDetailsArrayList.add(videoDetails);
                                        }

                                    }
                                }

                            } catch (JSONException e) {
                                // Parse errors are only printed; the dialog and adapter are not
                                // touched here.
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            });


            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request is only queued here; its listener runs later, so doInBackground returns
            // null without waiting for the response.
            requestQueue.add(stringRequest);

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d(TAG + " onProgressUpdate", "You are in progress update ... " + values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Attaches the adapter and redraws from the list as it stands when this runs; result
            // is always null, because doInBackground returns null.
            lvVideo.setAdapter(customListAdapter);
            customListAdapter.notifyDataSetChanged();
            Log.d(TAG + " onPostExecute", "" + result);
        }
    }


}
