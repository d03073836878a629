/*
 * Loads every cue into one SoundPool at construction and plays a cue by bank and index. The pool
 * plays at most four cues at once. One flag set through setAlarmEnable gates every call to
 * PlaySound.
 */
package soltetec.viavi.com.eagleeye.common.Utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import soltetec.viavi.com.eagleeye.R;

/**
 * Short sound cues over a SoundPool. Bank 0 holds the screen cues (0 result, 1 over limit,
 * 2 failure, 3 spare, 4 menu), bank 1 the measurement-run cues (0 ready, 1 start, 2 saved,
 * 3 marker, 4 spare, 5 connection lost, 6 stop). setAlarmEnable(false), from the alarm sound
 * preferences, silences them.
 */
public class SoundEffect {

    /**
     * Rows are the banks and columns the cue indices, so PlaySound(1, 5) plays the sixth resource
     * of the second row.
     */
    private static final int[][] TONES = {
            {R.raw.tone1, R.raw.tone2, R.raw.tone3, R.raw.tone4, R.raw.tone5},
            {R.raw.tone11, R.raw.tone12, R.raw.tone13, R.raw.tone14, R.raw.tone15, R.raw.tone16, R.raw.tone17}};

    private final SoundPool mSoundPool;
    private final int[][] mSoundIds = new int[TONES.length][];
    private boolean mAlarmEnable = true;

    public SoundEffect(Context context) {
        mSoundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION).build()).build();
        for (int bank = 0; bank < TONES.length; bank++) {
            mSoundIds[bank] = new int[TONES[bank].length];
            for (int i = 0; i < TONES[bank].length; i++)
                mSoundIds[bank][i] = mSoundPool.load(context, TONES[bank][i], 1);
        }
    }

    public void setAlarmEnable(boolean enable) {
        mAlarmEnable = enable;
    }

    public void PlaySound(int bank, int idx) {
        // Indices outside the TONES rows throw ArrayIndexOutOfBoundsException. The cue plays at
        // full volume on both sides, without looping, at normal rate.
        if (mAlarmEnable)
            mSoundPool.play(mSoundIds[bank][idx], 1f, 1f, 1, 0, 1f);
    }
}
