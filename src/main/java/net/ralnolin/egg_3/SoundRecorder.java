package net.ralnolin.egg_3;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records from the microphone to nowhere, only to read how loud it is.
 */
public class SoundRecorder
{
    private static SoundRecorder sSoundRecorder;
    private MediaRecorder mMediaRecorder;

    private SoundRecorder()
    {
    }

    public static synchronized SoundRecorder getInstance()
    {
        if (sSoundRecorder == null)
        {
            sSoundRecorder = new SoundRecorder();
        }
        return sSoundRecorder;
    }

    public synchronized void start() throws IllegalStateException, IOException
    {
        stop();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mMediaRecorder.setOutputFile("/dev/null");
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    public synchronized void stop()
    {
        if (mMediaRecorder != null)
        {
            try
            {
                mMediaRecorder.stop();
            }
            catch (RuntimeException e)
            {
                // it was not started, or recorded nothing
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * The loudest sound since the last call, in thousands of MediaRecorder's amplitude (0..32767),
     * so 0..32: room noise stays under 3, a shout or a clap near the phone reaches 10 and more.
     * 0 while not recording.
     */
    public synchronized int getAmplitude()
    {
        return mMediaRecorder == null ? 0 : mMediaRecorder.getMaxAmplitude() / 1000;
    }
}
