/*
 * Keeps one timestamp in the default shared preferences together with an MD5-based hash of it, and
 * reports a multiplier of 2 while that timestamp is at most 30 minutes old. A single instance,
 * created by get on first use, loads both values when it is built. set and getTime first run
 * checkCounter, which recomputes the hash of mTime and zeroes the time when the result differs
 * from mHash. Only set writes back to preferences, so reset on its own changes memory only.
 */
package net.ralnolin.egg_3;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdWatchTime
{
    private static final String PREF_TIME = "WATCH_AD_TIME";
    private static final String PREF_TIME_HASH = "WATCH_AD_TIME_HASH";
    
    protected long mTime;
    protected String mHash;
    protected MessageDigest mMessageDigest;
    
    protected SharedPreferences prefs;
    
    private static AdWatchTime instance;
    
    /**
     * Every call after the first returns the same instance, and the context passed on later calls
     * is not used.
     */
    public static AdWatchTime get(Context context)
    {
        if (instance == null)
        {
           instance = new AdWatchTime(context);
        }
        
        return instance;
    }
    
    private AdWatchTime(Context context)
    {
        try 
        {
            mMessageDigest = MessageDigest.getInstance("MD5");
        } 
        catch (NoSuchAlgorithmException e) 
        {
            throw new RuntimeException(e);
        }
        
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // load ends with checkCounter, so a stored time whose hash does not match comes up as 0
        // from the start.
        load();
    }

    public long set(long timeMilis)
    {
        checkCounter();
        mTime = timeMilis;
        mHash = getHash(mTime);        
        save();
        
        return mTime;
    }
    
    public long getTime()
    {
        checkCounter();
        return mTime;
    }
    
    private void load()
    {
        mTime = prefs.getLong(PREF_TIME, 0);
        mHash = prefs.getString(PREF_TIME_HASH, "");
        checkCounter();
    }
    
    private void save()
    {
        prefs.edit().putLong(PREF_TIME, mTime).commit();
        prefs.edit().putString(PREF_TIME_HASH, mHash).commit();
    }
    
    private boolean checkCounter()
    {
        boolean result = false;
        if (getHash(mTime).equals(mHash))
        {
            result = true;
        }
        else
        {
            reset();
        }
        
        return result;
    }
    
    public void reset()
    {
        mTime = 0;
        mHash = getHash(mTime);
    }
    
    public int getMultiplyer()
    {
        int multiplyer = 1;
        long dTime = System.currentTimeMillis() - mTime;
        // 30 * 60 * 1000 is 30 minutes in milliseconds. A time set 10 minutes ago gives a dTime of
        // 600000 and a multiplier of 2. A reset time of 0 gives a dTime as large as the current
        // clock, so the multiplier is 1. mTime is read as is here, without checkCounter.
        if (dTime <= 30 * 60 * 1000)
        {
            multiplyer = 2;
        }
        
        return multiplyer;
    }
    
    protected String getHash(long number)
    {
        String secret = "id22hfg";
        String salt = "1sdiasdu";
        
        // The input is secret, then the number in decimal, then salt. The MD5 digest of it is made
        // into a String with the default charset and then URL-encoded.
        String hash = URLEncoder.encode(new String(mMessageDigest.digest((secret + number + salt).getBytes())));
        return hash;
    }
}
