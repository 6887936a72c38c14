/*
 * Static helper that plays short sounds through one shared SoundPool. initSound must run first: it
 * creates the pool and loads raw resources, mapping SoundType keys to the sample ids the pool
 * returns. playAudio looks up a sample id and starts it, keeping the returned stream id in playId.
 * stopAudio, or the next looping playAudio call, uses playId to stop that stream.
 */
package cn.draririx.smartphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 声音播放帮助类
 */
public class AudioUtil {

    public static SoundPool soundPool;//声音池
    public static Map<Integer, Integer> soundMap = new HashMap<Integer, Integer>();//声音--音频ID
    /**
     * Stream id of the latest play. It starts at 0, which is also what SoundPool returns when play
     * fails.
     */
    public static int playId = 0;

    public class SoundType{
        public static final int ring = 1;
        public static final int hangup = 2;
        public static final int nosound = 3;
        public static final int message = 4;
        public static final int mateincoming = 5;
        public static final int dudu = 6;
    }


    /**
     * 添加音频资源
     *
     * @param context
     */
    public static void initSound(Context context) {
        // Allows up to 5 streams at once on the music stream. The last argument is sample-rate
        // quality, normally 0.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        // load returns a sample id, not a stream id. Loading is asynchronous, so playing right
        // after initSound may be silent.
        soundMap.put(SoundType.ring, soundPool.load(context, R.raw.ring, 1));
        soundMap.put(SoundType.nosound, soundPool.load(context, R.raw.nosound, 1));
        soundMap.put(SoundType.message, soundPool.load(context, R.raw.message, 1));
        soundMap.put(SoundType.mateincoming, soundPool.load(context, R.raw.mateincoming, 1));
        soundMap.put(SoundType.dudu, soundPool.load(context, R.raw.dudu, 1));
    }

    /**
     * 播放声音
     *
     * @param soundType   音频类别 @SoundType
     * @param loopTime 循环次数，0为不循环
     */
    public static void playAudio(int soundType, int loopTime) {
        // Stops the tracked stream first so it never overlaps the new one. loopTime -1 loops
        // forever, and loopTime 2 plays three times.
        if(playId!=0){
            soundPool.stop(playId);
        }
        playId = soundPool.play(soundMap.get(soundType), 1, 1, 0, loopTime, 1);
    }
    /**
     * Plays once without stopping the previous stream but still overwrites playId, so stopAudio
     * then reaches only this newer stream.
     */
    public static void playAudio(int soundType) {
        playId = soundPool.play(soundMap.get(soundType), 1, 1, 0, 0, 1);
    }

    public static void stopAudio(){
        soundPool.stop(playId);
    }

}
