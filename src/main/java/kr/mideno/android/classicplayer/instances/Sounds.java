/*
 * Keeps one shared SoundPool loaded with the 45 samples of a single instrument and plays them by a
 * (line, flat) pair. getSounds returns a cached instance and builds a new one only when none
 * exists or a different instrument is requested. The constructor releases any earlier pool, loads
 * the chosen instrument's row of raw resources and fills a 6 by 21 table of sample IDs. playSound
 * looks a sample up in that table and plays it, and release frees the pool so the next getSounds
 * starts over. The pool, the loaded ID list, the current instrument and the cached instance are
 * static, so every caller shares them.
 */
package kr.mideno.android.classicplayer.instances;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kr.mideno.android.classicplayer.R;

public class Sounds {
    /**
     * Created by the constructor and set to null by release(); while it is null, playSound on an
     * old instance throws NullPointerException until getSounds builds a new one.
     */
    private static SoundPool sndPool;
    /**
     * Selects the row of SOUND_RESOURCES to load. getSounds writes it before calling the
     * constructor, which reads it, so it must be 0..3 or the load loop throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int instrumentType = 0;
    /**
     * Cached instance handed out by getSounds and cleared by release().
     */
    private static Sounds sounds;
    private static Executor executor = Executors.newFixedThreadPool(10);
    /**
     * Four rows, one per instrument, each holding 45 raw resource IDs in sample order 0 to 44; the
     * row index matches instrumentType.
     */
    private final int[][] SOUND_RESOURCES;
    /**
     * Sample IDs returned by SoundPool.load, where entry i belongs to resource i of the loaded
     * row. Being static, it still holds the previous instrument's IDs when the next constructor
     * runs, and every entry is 0 before the first load.
     */
    private static final int[] SOUND_ID = new int[45];
    /**
     * Indexed [line][flat]: 6 lines of 21 flats, each entry a sample ID copied from SOUND_ID so
     * that playSound can pass it straight to play.
     */
    private final int[][] SOUND_RESOURCE_IDXS = new int[6][21];

    /**
     * Returns the shared instance for the given instrument, constructing and loading it when
     * needed.
     */
    public static Sounds getSounds(Context context, int instrumentType) {
        // A cached instance is reused only for the same instrument, and the Context passed on a
        // reuse is ignored. A change of instrument reloads all 45 samples into a new pool.
        if(sounds == null || Sounds.instrumentType != instrumentType) {
            // This must come before the constructor call, because the constructor picks its
            // resource row from this static field.
            Sounds.instrumentType = instrumentType;
            sounds = new Sounds(context);
        }
        return sounds;
    }

    /**
     * Frees the pool and forgets the instance so that the next getSounds call builds everything
     * again.
     */
    public static void release() {
        // When no pool exists this does nothing and leaves the cached instance in place.
        if(sndPool != null) {
            sndPool.release();
            sndPool = null;
            sounds = null;
        }
    }

    /**
     * Plays the sample once at full left and right volume, with priority 100, loop 0 (no repeat)
     * and rate 1.0. line must be 0..5 and flat 0..20; for example, playSound(2, 9) plays
     * SOUND_ID[24]. SoundPool.load works asynchronously, so a sample requested before its load has
     * finished may stay silent. The stream ID returned by play is discarded, so this class cannot
     * stop the note afterwards.
     */
    public void playSound(int line, int flat) {
        sndPool.play(SOUND_RESOURCE_IDXS[line][flat], 1.0f, 1.0f, 100, 0, 1.0f);
    }


    /**
     * Reached only through getSounds, which has already set instrumentType. The context is used
     * only to load raw resources.
     */
    private Sounds(Context context) {
        SOUND_RESOURCES = new int[][] {
                {R.raw.piano_snd000, R.raw.piano_snd001, R.raw.piano_snd002,
                        R.raw.piano_snd003, R.raw.piano_snd004, R.raw.piano_snd005, R.raw.piano_snd006,
                        R.raw.piano_snd007, R.raw.piano_snd008, R.raw.piano_snd009, R.raw.piano_snd010,
                        R.raw.piano_snd011, R.raw.piano_snd012, R.raw.piano_snd013, R.raw.piano_snd014,
                        R.raw.piano_snd015, R.raw.piano_snd016, R.raw.piano_snd017, R.raw.piano_snd018,
                        R.raw.piano_snd019, R.raw.piano_snd020, R.raw.piano_snd021, R.raw.piano_snd022,
                        R.raw.piano_snd023, R.raw.piano_snd024, R.raw.piano_snd025, R.raw.piano_snd026,
                        R.raw.piano_snd027, R.raw.piano_snd028, R.raw.piano_snd029, R.raw.piano_snd030,
                        R.raw.piano_snd031, R.raw.piano_snd032, R.raw.piano_snd033, R.raw.piano_snd034,
                        R.raw.piano_snd035, R.raw.piano_snd036, R.raw.piano_snd037, R.raw.piano_snd038,
                        R.raw.piano_snd039, R.raw.piano_snd040, R.raw.piano_snd041, R.raw.piano_snd042,
                        R.raw.piano_snd043, R.raw.piano_snd044
                },
                {R.raw.acustic_guitar_snd000, R.raw.acustic_guitar_snd001, R.raw.acustic_guitar_snd002,
                        R.raw.acustic_guitar_snd003, R.raw.acustic_guitar_snd004, R.raw.acustic_guitar_snd005, R.raw.acustic_guitar_snd006,
                        R.raw.acustic_guitar_snd007, R.raw.acustic_guitar_snd008, R.raw.acustic_guitar_snd009, R.raw.acustic_guitar_snd010,
                        R.raw.acustic_guitar_snd011, R.raw.acustic_guitar_snd012, R.raw.acustic_guitar_snd013, R.raw.acustic_guitar_snd014,
                        R.raw.acustic_guitar_snd015, R.raw.acustic_guitar_snd016, R.raw.acustic_guitar_snd017, R.raw.acustic_guitar_snd018,
                        R.raw.acustic_guitar_snd019, R.raw.acustic_guitar_snd020, R.raw.acustic_guitar_snd021, R.raw.acustic_guitar_snd022,
                        R.raw.acustic_guitar_snd023, R.raw.acustic_guitar_snd024, R.raw.acustic_guitar_snd025, R.raw.acustic_guitar_snd026,
                        R.raw.acustic_guitar_snd027, R.raw.acustic_guitar_snd028, R.raw.acustic_guitar_snd029, R.raw.acustic_guitar_snd030,
                        R.raw.acustic_guitar_snd031, R.raw.acustic_guitar_snd032, R.raw.acustic_guitar_snd033, R.raw.acustic_guitar_snd034,
                        R.raw.acustic_guitar_snd035, R.raw.acustic_guitar_snd036, R.raw.acustic_guitar_snd037, R.raw.acustic_guitar_snd038,
                        R.raw.acustic_guitar_snd039, R.raw.acustic_guitar_snd040, R.raw.acustic_guitar_snd041, R.raw.acustic_guitar_snd042,
                        R.raw.acustic_guitar_snd043, R.raw.acustic_guitar_snd044
                },
                {R.raw.classic_guitar_snd000, R.raw.classic_guitar_snd001, R.raw.classic_guitar_snd002,
                        R.raw.classic_guitar_snd003, R.raw.classic_guitar_snd004, R.raw.classic_guitar_snd005, R.raw.classic_guitar_snd006,
                        R.raw.classic_guitar_snd007, R.raw.classic_guitar_snd008, R.raw.classic_guitar_snd009, R.raw.classic_guitar_snd010,
                        R.raw.classic_guitar_snd011, R.raw.classic_guitar_snd012, R.raw.classic_guitar_snd013, R.raw.classic_guitar_snd014,
                        R.raw.classic_guitar_snd015, R.raw.classic_guitar_snd016, R.raw.classic_guitar_snd017, R.raw.classic_guitar_snd018,
                        R.raw.classic_guitar_snd019, R.raw.classic_guitar_snd020, R.raw.classic_guitar_snd021, R.raw.classic_guitar_snd022,
                        R.raw.classic_guitar_snd023, R.raw.classic_guitar_snd024, R.raw.classic_guitar_snd025, R.raw.classic_guitar_snd026,
                        R.raw.classic_guitar_snd027, R.raw.classic_guitar_snd028, R.raw.classic_guitar_snd029, R.raw.classic_guitar_snd030,
                        R.raw.classic_guitar_snd031, R.raw.classic_guitar_snd032, R.raw.classic_guitar_snd033, R.raw.classic_guitar_snd034,
                        R.raw.classic_guitar_snd035, R.raw.classic_guitar_snd036, R.raw.classic_guitar_snd037, R.raw.classic_guitar_snd038,
                        R.raw.classic_guitar_snd039, R.raw.classic_guitar_snd040, R.raw.classic_guitar_snd041, R.raw.classic_guitar_snd042,
                        R.raw.classic_guitar_snd043, R.raw.classic_guitar_snd044
                },
                {R.raw.harp_snd000, R.raw.harp_snd001, R.raw.harp_snd002,
                        R.raw.harp_snd003, R.raw.harp_snd004, R.raw.harp_snd005, R.raw.harp_snd006,
                        R.raw.harp_snd007, R.raw.harp_snd008, R.raw.harp_snd009, R.raw.harp_snd010,
                        R.raw.harp_snd011, R.raw.harp_snd012, R.raw.harp_snd013, R.raw.harp_snd014,
                        R.raw.harp_snd015, R.raw.harp_snd016, R.raw.harp_snd017, R.raw.harp_snd018,
                        R.raw.harp_snd019, R.raw.harp_snd020, R.raw.harp_snd021, R.raw.harp_snd022,
                        R.raw.harp_snd023, R.raw.harp_snd024, R.raw.harp_snd025, R.raw.harp_snd026,
                        R.raw.harp_snd027, R.raw.harp_snd028, R.raw.harp_snd029, R.raw.harp_snd030,
                        R.raw.harp_snd031, R.raw.harp_snd032, R.raw.harp_snd033, R.raw.harp_snd034,
                        R.raw.harp_snd035, R.raw.harp_snd036, R.raw.harp_snd037, R.raw.harp_snd038,
                        R.raw.harp_snd039, R.raw.harp_snd040, R.raw.harp_snd041, R.raw.harp_snd042,
                        R.raw.harp_snd043, R.raw.harp_snd044
                },
        };

        // Frees the pool left by a previous instance before the static field is overwritten,
        // because that instance is about to be dropped by getSounds.
        if(sndPool != null) {
            sndPool.release();
        }
        // Allows up to 20 streams at once on the music stream; when all are busy, SoundPool may
        // stop a lower-priority stream to start a new one. The quality argument 0 is the default.
        sndPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);

        for(int i = 0; i < SOUND_ID.length; i++) {
            sndPool.stop(SOUND_ID[i]);
            sndPool.unload(SOUND_ID[i]);
        }
        // Loads all 45 resources of the selected row with priority 1, so SOUND_ID[i] holds the
        // sample for resource i of that instrument.
        for(int i = 0; i < SOUND_RESOURCES[instrumentType].length; i++) {
            SOUND_ID[i] = sndPool.load(context, SOUND_RESOURCES[instrumentType][i], 1);
        }

        // Each line maps to 21 consecutive loaded sounds, starting at its own base offset
        SOUND_RESOURCE_IDXS[0][0] = SOUND_ID[24];  SOUND_RESOURCE_IDXS[0][1] = SOUND_ID[25];  SOUND_RESOURCE_IDXS[0][2] = SOUND_ID[26];
        SOUND_RESOURCE_IDXS[0][3] = SOUND_ID[27];  SOUND_RESOURCE_IDXS[0][4] = SOUND_ID[28];  SOUND_RESOURCE_IDXS[0][5] = SOUND_ID[29];
        SOUND_RESOURCE_IDXS[0][6] = SOUND_ID[30];  SOUND_RESOURCE_IDXS[0][7] = SOUND_ID[31];  SOUND_RESOURCE_IDXS[0][8] = SOUND_ID[32];
        SOUND_RESOURCE_IDXS[0][9] = SOUND_ID[33];  SOUND_RESOURCE_IDXS[0][10] = SOUND_ID[34];  SOUND_RESOURCE_IDXS[0][11] = SOUND_ID[35];
        SOUND_RESOURCE_IDXS[0][12] = SOUND_ID[36]; SOUND_RESOURCE_IDXS[0][13] = SOUND_ID[37];  SOUND_RESOURCE_IDXS[0][14] = SOUND_ID[38];
        SOUND_RESOURCE_IDXS[0][15] = SOUND_ID[39]; SOUND_RESOURCE_IDXS[0][16] = SOUND_ID[40];  SOUND_RESOURCE_IDXS[0][17] = SOUND_ID[41];
        SOUND_RESOURCE_IDXS[0][18] = SOUND_ID[42]; SOUND_RESOURCE_IDXS[0][19] = SOUND_ID[43];  SOUND_RESOURCE_IDXS[0][20] = SOUND_ID[44];
        SOUND_RESOURCE_IDXS[1][0] = SOUND_ID[19];  SOUND_RESOURCE_IDXS[1][1] = SOUND_ID[20];  SOUND_RESOURCE_IDXS[1][2] = SOUND_ID[21];
        SOUND_RESOURCE_IDXS[1][3] = SOUND_ID[22];  SOUND_RESOURCE_IDXS[1][4] = SOUND_ID[23];  SOUND_RESOURCE_IDXS[1][5] = SOUND_ID[24];
        SOUND_RESOURCE_IDXS[1][6] = SOUND_ID[25];  SOUND_RESOURCE_IDXS[1][7] = SOUND_ID[26];  SOUND_RESOURCE_IDXS[1][8] = SOUND_ID[27];
        SOUND_RESOURCE_IDXS[1][9] = SOUND_ID[28];  SOUND_RESOURCE_IDXS[1][10] = SOUND_ID[29]; SOUND_RESOURCE_IDXS[1][11] = SOUND_ID[30];
        SOUND_RESOURCE_IDXS[1][12] = SOUND_ID[31]; SOUND_RESOURCE_IDXS[1][13] = SOUND_ID[32]; SOUND_RESOURCE_IDXS[1][14] = SOUND_ID[33];
        SOUND_RESOURCE_IDXS[1][15] = SOUND_ID[34]; SOUND_RESOURCE_IDXS[1][16] = SOUND_ID[35]; SOUND_RESOURCE_IDXS[1][17] = SOUND_ID[36];
        SOUND_RESOURCE_IDXS[1][18] = SOUND_ID[37]; SOUND_RESOURCE_IDXS[1][19] = SOUND_ID[38]; SOUND_RESOURCE_IDXS[1][20] = SOUND_ID[39];
        SOUND_RESOURCE_IDXS[2][0] = SOUND_ID[15];  SOUND_RESOURCE_IDXS[2][1] = SOUND_ID[16];  SOUND_RESOURCE_IDXS[2][2] = SOUND_ID[17];
        SOUND_RESOURCE_IDXS[2][3] = SOUND_ID[18];  SOUND_RESOURCE_IDXS[2][4] = SOUND_ID[19];  SOUND_RESOURCE_IDXS[2][5] = SOUND_ID[20];
        SOUND_RESOURCE_IDXS[2][6] = SOUND_ID[21];  SOUND_RESOURCE_IDXS[2][7] = SOUND_ID[22];  SOUND_RESOURCE_IDXS[2][8] = SOUND_ID[23];
        SOUND_RESOURCE_IDXS[2][9] = SOUND_ID[24];  SOUND_RESOURCE_IDXS[2][10] = SOUND_ID[25]; SOUND_RESOURCE_IDXS[2][11] = SOUND_ID[26];
        SOUND_RESOURCE_IDXS[2][12] = SOUND_ID[27]; SOUND_RESOURCE_IDXS[2][13] = SOUND_ID[28]; SOUND_RESOURCE_IDXS[2][14] = SOUND_ID[29];
        SOUND_RESOURCE_IDXS[2][15] = SOUND_ID[30]; SOUND_RESOURCE_IDXS[2][16] = SOUND_ID[31]; SOUND_RESOURCE_IDXS[2][17] = SOUND_ID[32];
        SOUND_RESOURCE_IDXS[2][18] = SOUND_ID[33]; SOUND_RESOURCE_IDXS[2][19] = SOUND_ID[34]; SOUND_RESOURCE_IDXS[2][20] = SOUND_ID[35];
        SOUND_RESOURCE_IDXS[3][0] = SOUND_ID[10];  SOUND_RESOURCE_IDXS[3][1] = SOUND_ID[11];  SOUND_RESOURCE_IDXS[3][2] = SOUND_ID[12];
        SOUND_RESOURCE_IDXS[3][3] = SOUND_ID[13];  SOUND_RESOURCE_IDXS[3][4] = SOUND_ID[14];  SOUND_RESOURCE_IDXS[3][5] = SOUND_ID[15];
        SOUND_RESOURCE_IDXS[3][6] = SOUND_ID[16];  SOUND_RESOURCE_IDXS[3][7] = SOUND_ID[17];  SOUND_RESOURCE_IDXS[3][8] = SOUND_ID[18];
        SOUND_RESOURCE_IDXS[3][9] = SOUND_ID[19];  SOUND_RESOURCE_IDXS[3][10] = SOUND_ID[20]; SOUND_RESOURCE_IDXS[3][11] = SOUND_ID[21];
        SOUND_RESOURCE_IDXS[3][12] = SOUND_ID[22]; SOUND_RESOURCE_IDXS[3][13] = SOUND_ID[23]; SOUND_RESOURCE_IDXS[3][14] = SOUND_ID[24];
        SOUND_RESOURCE_IDXS[3][15] = SOUND_ID[25]; SOUND_RESOURCE_IDXS[3][16] = SOUND_ID[26]; SOUND_RESOURCE_IDXS[3][17] = SOUND_ID[27];
        SOUND_RESOURCE_IDXS[3][18] = SOUND_ID[28]; SOUND_RESOURCE_IDXS[3][19] = SOUND_ID[29]; SOUND_RESOURCE_IDXS[3][20] = SOUND_ID[30];
        SOUND_RESOURCE_IDXS[4][0] = SOUND_ID[5];  SOUND_RESOURCE_IDXS[4][1] = SOUND_ID[6];   SOUND_RESOURCE_IDXS[4][2] = SOUND_ID[7];
        SOUND_RESOURCE_IDXS[4][3] = SOUND_ID[8];  SOUND_RESOURCE_IDXS[4][4] = SOUND_ID[9];   SOUND_RESOURCE_IDXS[4][5] = SOUND_ID[10];
        SOUND_RESOURCE_IDXS[4][6] = SOUND_ID[11];  SOUND_RESOURCE_IDXS[4][7] = SOUND_ID[12];  SOUND_RESOURCE_IDXS[4][8] = SOUND_ID[13];
        SOUND_RESOURCE_IDXS[4][9] = SOUND_ID[14];  SOUND_RESOURCE_IDXS[4][10] = SOUND_ID[15]; SOUND_RESOURCE_IDXS[4][11] = SOUND_ID[16];
        SOUND_RESOURCE_IDXS[4][12] = SOUND_ID[17]; SOUND_RESOURCE_IDXS[4][13] = SOUND_ID[18]; SOUND_RESOURCE_IDXS[4][14] = SOUND_ID[19];
        SOUND_RESOURCE_IDXS[4][15] = SOUND_ID[20]; SOUND_RESOURCE_IDXS[4][16] = SOUND_ID[21]; SOUND_RESOURCE_IDXS[4][17] = SOUND_ID[22];
        SOUND_RESOURCE_IDXS[4][18] = SOUND_ID[23]; SOUND_RESOURCE_IDXS[4][19] = SOUND_ID[24]; SOUND_RESOURCE_IDXS[4][20] = SOUND_ID[25];
        SOUND_RESOURCE_IDXS[5][0] = SOUND_ID[0];   SOUND_RESOURCE_IDXS[5][1] = SOUND_ID[1];   SOUND_RESOURCE_IDXS[5][2] = SOUND_ID[2];
        SOUND_RESOURCE_IDXS[5][3] = SOUND_ID[3];   SOUND_RESOURCE_IDXS[5][4] = SOUND_ID[4];   SOUND_RESOURCE_IDXS[5][5] = SOUND_ID[5];
        SOUND_RESOURCE_IDXS[5][6] = SOUND_ID[6];   SOUND_RESOURCE_IDXS[5][7] = SOUND_ID[7];   SOUND_RESOURCE_IDXS[5][8] = SOUND_ID[8];
        SOUND_RESOURCE_IDXS[5][9] = SOUND_ID[9];   SOUND_RESOURCE_IDXS[5][10] = SOUND_ID[10]; SOUND_RESOURCE_IDXS[5][11] = SOUND_ID[11];
        SOUND_RESOURCE_IDXS[5][12] = SOUND_ID[12]; SOUND_RESOURCE_IDXS[5][13] = SOUND_ID[13]; SOUND_RESOURCE_IDXS[5][14] = SOUND_ID[14];
        SOUND_RESOURCE_IDXS[5][15] = SOUND_ID[15]; SOUND_RESOURCE_IDXS[5][16] = SOUND_ID[16]; SOUND_RESOURCE_IDXS[5][17] = SOUND_ID[17];
        SOUND_RESOURCE_IDXS[5][18] = SOUND_ID[18]; SOUND_RESOURCE_IDXS[5][19] = SOUND_ID[19]; SOUND_RESOURCE_IDXS[5][20] = SOUND_ID[20];
    }
}
