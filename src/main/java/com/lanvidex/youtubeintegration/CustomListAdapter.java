/*
 * Turns a shared list of VideoDetails into ListView rows. Each row shows a thumbnail loaded by
 * Volley's ImageLoader, a title, a description and the video id, and a tap opens VideoActivity
 * with that id. The list is the caller's own ArrayList, so changes made there show once the caller
 * calls notifyDataSetChanged.
 */
package com.lanvidex.youtubeintegration;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class CustomListAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    Activity activity;
    /**
     * Taken from AppController when the adapter is created; getView fetches it again if it was
     * null then.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    ArrayList<VideoDetails> videoDetailsList;

    public CustomListAdapter(Activity activity,ArrayList<VideoDetails> videoDetailsList){

        this.activity = activity;
        // Keeps the caller's list reference, not a copy, so getCount and getView always read its
        // current contents.
        this.videoDetailsList = videoDetailsList;

    }

    @Override
    public int getCount() {
          return videoDetailsList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoDetailsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = activity
                    .getLayoutInflater();
        }
        if (convertView == null) {
            // Recycled rows are reused as they are. Title, description, id and image are set again
            // on every call, so a recycled row shows the current item.
            convertView = inflater.inflate(R.layout.videolist, null);
        }

        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();


        NetworkImageView thumbNail = convertView
                .findViewById(R.id.video_image);

        TextView videoName = convertView.findViewById(R.id.video_title);
        TextView description =convertView.findViewById(R.id.video_descriptio);

        TextView url =convertView.findViewById(R.id.tv_url);
        final TextView tvVideoID =convertView.findViewById(R.id.tv_videoId);

        LinearLayout linearLayout = convertView.findViewById(R.id.asser);

        // The listener reads tvVideoID at click time rather than capturing the position, so a
        // recycled row opens whatever id it currently shows.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(),VideoActivity.class);
                intent.putExtra("videoId",tvVideoID.getText().toString());
                v.getContext().startActivity(intent);
            }
        });
        // getting video data for the row
        VideoDetails videoDetails = videoDetailsList.get(position);

        // thumbnail image
        thumbNail.setImageUrl(videoDetails.getURL(), imageLoader);

        tvVideoID.setText(videoDetails.getVideoId());

        // title
        videoName.setText(videoDetails.getVideoName());

        // description
        description.setText(videoDetails.getVideoDesc());



        return convertView;

    }
}
