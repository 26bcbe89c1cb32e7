/*
 * Plays a sound resource and vibrates when a code is read, each switched on by its own flag in
 * ZXingLibConfig. Only updatePrefs creates the MediaPlayer, so it must run before
 * playBeepSoundAndVibrate for any sound to play. Vibration needs no preparation.
 */
package br.com.tellevia.framework.mobile.camera.dependencies;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Vibrator;

import br.com.tellevia.framework.mobile.camera.dependencies.config.ZXingLibConfig;

/**
 * Toca o som (recurso raw do aplicativo) e vibra quando um código é lido, conforme a configuração.
 */
public class BeepManager {

	/**
	 * Vibration length in milliseconds.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private final Activity activity;
	private final int rawResId;
	private final ZXingLibConfig conf;
	private MediaPlayer mediaPlayer;

	/**
	 * @param activity Activity do aplicativo; pode ser null quando o som e a vibração estão desligados.
	 * @param rawResId id do recurso raw do aplicativo com o som.
	 * @param conf configuração com playBeepOnDecoded e vibrateOnDecoded.
	 */
	public BeepManager(Activity activity, int rawResId, ZXingLibConfig conf) {
		this.activity = activity;
		this.rawResId = rawResId;
		this.conf = conf;
	}

	/** Prepara o som quando a configuração o pede. */
	public void updatePrefs() {
		// Releases the previous player so repeated calls never hold more than one.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (conf.playBeepOnDecoded && activity != null) {
			try {
				// create returns null when the player cannot be built, which leaves the sound off,
				// just as the catch does.
				mediaPlayer = MediaPlayer.create(activity, rawResId, new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA).build(), 0);
			} catch (RuntimeException e) {
				// the app's sound could not be opened: read without it
				mediaPlayer = null;
			}
		}
	}

	/** Toca o som e vibra, conforme a configuração. */
	public void playBeepSoundAndVibrate() {
		if (mediaPlayer != null) {
			// Rewinds so each read plays from the start, even if the last sound is still playing.
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
		}
		// The flag is read on every call, so a change to vibrateOnDecoded takes effect without
		// calling updatePrefs.
		if (conf.vibrateOnDecoded && activity != null) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
