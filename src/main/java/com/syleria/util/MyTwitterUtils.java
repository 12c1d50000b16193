/*
 * Posts one status update through twitter4j, signing with the app's consumer key and secret from
 * string resources and with the user's access token and secret passed in; a TwitterException from
 * the post reaches the caller.
 */
package com.syleria.util;

import android.content.Context;

import com.syleria.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class MyTwitterUtils {

    public MyTwitterUtils() {

    }

    public void postMessage(Context context, String message, String twitterToken, String twitterSecret)
            throws TwitterException {
        System.setProperty("http.keepAlive", "false");
    	Twitter twitter = new TwitterFactory().getInstance();
    	AccessToken myAccessToken = new AccessToken(twitterToken, twitterSecret);
    	twitter.setOAuthConsumer(context.getResources().getString(R.string.twitter_key), 
    			context.getResources().getString(R.string.twitter_secret));
    	twitter.setOAuthAccessToken(myAccessToken);
    	
    	// Keeps only the first 140 characters: a 150-character message loses its last 10.
    	if (message.length() > 140) {
    		int amountToSubtract = message.length() - 140;
    		message = message.substring(0, message.length() - amountToSubtract);
    	}
    	
        twitter.updateStatus(message);
    }

}
