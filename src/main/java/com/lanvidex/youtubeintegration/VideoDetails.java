/*
 * Holds the name, description, thumbnail URL and video id of one list row; the activity's parser
 * fills it and the adapter reads it, fields start null, and setters store values unchecked.
 */
package com.lanvidex.youtubeintegration;

public class VideoDetails {
    String VideoName,VideoDesc,URL,VideoId;


    public void setVideoName(String videoName) {
        this.VideoName = videoName;
    }

    public String getVideoName(){

        return VideoName;
    }

    public void setVideoDesc(String videoDesc){
        this.VideoDesc =videoDesc;
    }

    public String getVideoDesc() {

        return VideoDesc;
    }
    public void setURL(String URL){
        this.URL =URL;
    }
    public String getURL() {

        return URL;
    }
    public void setVideoId(String VideoId){
        this.VideoId =VideoId;
    }
    public String getVideoId() {

        return VideoId;
    }
}
