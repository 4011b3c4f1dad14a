/*
 * Parses text.mid from the app's storage folder and walks the events of its first track. Each
 * event is logged under the tag test, and events whose exact class is neither MidiControlEvent nor
 * MidiMetaEvent are collected into a local list. If parsing fails, the error is printed and
 * onCreate returns.
 */
package com.lordavia.bass;

import android.os.Bundle;
import android.util.Log;

import com.lordavia.bass.midi.MidiFile;
import com.lordavia.bass.midi.MidiTrack;
import com.lordavia.bass.midi.event.MidiControlEvent;
import com.lordavia.bass.midi.event.MidiEvent;
import com.lordavia.bass.midi.event.MidiMetaEvent;
import com.lordavia.bass.sound.FileStorage;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TextActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String filename = FileStorage.getStorageDir(MyApp.getContext()) + File.separator + "text.mid";
        File f = new File(filename);
        MidiFile midi;
        try {
            midi = new MidiFile(f);
        } catch (IOException e) {
            System.err.println("Error parsing MIDI file:");
            e.printStackTrace();
            return;
        }
        MidiTrack tempoTrack = midi.getTracks().get(0);
        Iterator<MidiEvent> iterator = tempoTrack.getEvents().iterator();
        ArrayList<MidiEvent> list = new ArrayList<>();
        while (iterator.hasNext()) {
            MidiEvent event = iterator.next();
            Log.e("test", "MidiEven:" + event.toString());
            // Compares exact classes, so subclasses of either event type still reach the list.
            if (event.getClass().equals(MidiControlEvent.class)) {
                // 控制事件不加入列表
            } else {
                if (!event.getClass().equals(MidiMetaEvent.class)) {
                    list.add(event);
                }
            }
        }
    }
}
