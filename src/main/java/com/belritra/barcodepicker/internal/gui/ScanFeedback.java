/*
 * Gives scan feedback by vibrating and playing a beep on signal, each switchable on its own.
 * Vibration needs the VIBRATE permission and a ringer that is not silent, while the beep plays
 * only in normal ringer mode. The permission is checked and the beep sound loaded once, in the
 * constructor; without a raw beep resource no sound pool is created and signal only vibrates.
 */
package com.belritra.barcodepicker.internal.gui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.belritra.base.display.ResourceLookup;

public class ScanFeedback {
  private boolean beepEnabled;
  private boolean vibrateEnabled;
  private AudioManager audioManager = null;
  private SoundPool soundPool = null;
  private Vibrator vibrator = null;

  /**
   * Checked once at construction, so a later permission change is not seen.
   */
  private int vibratePermission = 0;

  /**
   * Holds the value returned by SoundPool.load, which play takes as the sound ID.
   */
  private int beepStreamId = 0;
  /**
   * Vibration length in milliseconds.
   */
  private long vibrateDuration = 300;

  public ScanFeedback(Context context) {
    beepEnabled = true;
    vibrateEnabled = true;

    audioManager = (AudioManager)
        context.getSystemService(Context.AUDIO_SERVICE);
    vibratePermission = context.getPackageManager().
        checkPermission(Manifest.permission.VIBRATE, context.getPackageName());
    vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

    // Look up res/raw/beep. If it does not exist, the id is 0 and no sound
    // is loaded.
    int beepResourceId = ResourceLookup.getResourceId(context, "beep", "raw");
    if (beepResourceId != 0) {
      // At most two streams at once on the ring stream.
      soundPool = new SoundPool(2, AudioManager.STREAM_RING, 0);
      try {
        beepStreamId = soundPool.load(context, beepResourceId, 1);
      } catch (Resources.NotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  public void setBeepEnabled(boolean enabled) {
    beepEnabled = enabled;
  }

  public void setVibrateEnabled(boolean enabled) {
    vibrateEnabled = enabled;
  }

  public void signal() {
    // Vibration is requested before the beep, and each runs only under its own flag.
    if (vibrateEnabled) {
      vibrate();
    }
    if (beepEnabled) {
      playBeep();
    }
  }

  private void playBeep() {
    // Only in normal ringer mode, so vibrate mode and silent mode both suppress the beep.
    if (soundPool != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
      soundPool.play(
               beepStreamId,
               1.0f,  // Left volume.
               1.0f,  // Right volume.
               1,     // Priority.
               0,     // No loop.
               1.0f); // No pitch change.
    }
  }

  private void vibrate() {
    if (vibrator != null &&
        vibratePermission == PackageManager.PERMISSION_GRANTED &&
        audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
      vibrator.vibrate(vibrateDuration);
    }
  }

}
