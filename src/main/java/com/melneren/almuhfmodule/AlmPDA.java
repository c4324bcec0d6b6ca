/*
 * Wraps a UHF RFID reader and a small sound pool for a handheld device. getMReader runs setup in a
 * fixed order: load the beep sounds, get and initialise the reader, set power and frequency mode,
 * then set the filters and EPC mode. Each reader step is skipped when the reader is null.
 * destoryUHF releases both the sounds and the reader.
 */
package com.melneren.almuhfmodule;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.rscja.deviceapi.RFIDWithUHFUART;

import java.util.HashMap;

public class AlmPDA extends FragmentActivity {
    private final String TAG = "AlmPDA";
    private RFIDWithUHFUART mReader;
    HashMap<Integer, Integer> soundMap = new HashMap<>();
    private float volumnRatio;
    private SoundPool soundPool;
    private AudioManager am;

    public RFIDWithUHFUART getMReader(Context context){
        initSound(context);
        initUHF();
        initPowerMode();
        initFilter();
        return  mReader;
    }

    public void initSound(Context context) {
        /* Load sound source */
        try{
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            soundMap.put(1, soundPool.load(context, R.raw.barcodebeep, 1));
            soundMap.put(2, soundPool.load(context, R.raw.serror, 1));
            am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        }catch (Exception e){
            String info =TAG.concat("-initSound");
            Log.i(info,e.getMessage());
        }
    }

    public void initUHF() {
        try {
            // Any exception is only logged, which can leave mReader null, and the later setup
            // steps then skip themselves.
            mReader = RFIDWithUHFUART.getInstance();
            if (mReader != null) {
                mReader.free();
                mReader.init();
            }
        } catch (Exception ex) {
            String info =TAG.concat("-initUHF-Exception");
            Log.i(info,ex.getMessage());
        }
    }

    public void initPowerMode(){
        if(mReader != null) {
            mReader.setPower(30);
            mReader.setFrequencyMode(8);
        }
    }

    public void initFilter(){
        if(mReader != null) {
            mReader.setFilter(1,0,0,null);
            mReader.setFilter(2,0,0,null);
            mReader.setFilter(3,0,0,null);
            mReader.setEPCMode();
        }
    }
    public void playSound(int id) {
        try{
            // Only ids 1 and 2 are loaded; any other id gets null from the map, and the unboxing
            // throws, which the catch just logs.
            int sound = soundMap.get(id);
            soundPool.play(sound, 1, 1, 1, 0, 1);
        }catch (Exception e){
            String info=AlmPDA.class.getSimpleName().concat("-playSound");
            Log.i(info,e.getMessage());
        }
    }

    public void destoryUHF(){
        if(null!=soundPool){
            // Set to null so a second call skips the release; mReader is freed but the field keeps
            // its value.
            soundPool.release();
            soundPool=null;
        }
        if(null!=mReader){
            mReader.free();
        }
    }
}
