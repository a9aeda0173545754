/*
 * Plays the alarm tone for as long as the service lives: onCreate looks up the tone URI saved
 * under ringpath and starts looping playback on the alarm stream, and onDestroy releases the
 * player, so stopping the service is what silences it.
 */
package com.teldera.ramadan;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import java.io.IOException;

/**
 * Rings the tone picked in SetFazarAlarm, or the default alarm tone, over and over until stopped.
 */
public class RingToneService extends Service {

    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        String ringPath = getSharedPreferences("state", MODE_PRIVATE).getString("ringpath", "");
        // An empty path, which is also what is read when nothing was saved, falls back to the
        // device's default alarm tone.
        Uri tone = "".equals(ringPath) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM) : Uri.parse(ringPath);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, tone);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
