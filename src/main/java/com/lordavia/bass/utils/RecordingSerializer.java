/*
 * Sorts the recording map by time and turns each entry into a time plus an array of key indexes,
 * then returns the whole array as JSON text.
 */
package com.lordavia.bass.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes recordings as MainActivity.loadRecordingJson reads them: [{"time":t,"tunes":[i,...]}],
 * in time order (10 ms ticks), the end marker as "tunes":[]. Indexes are written as recorded;
 * the reader adds one and playback takes it off again.
 */
public class RecordingSerializer {

    public static String serialize(Map<Long, List<TuneNote>> recordings) {
        JSONArray array = new JSONArray();
        try {
            // Copying into a TreeMap orders the entries by time whatever kind of map is passed:
            // {20=[7], 10=[3]} becomes [{"time":10,"tunes":[3]},{"time":20,"tunes":[7]}].
            for (Map.Entry<Long, List<TuneNote>> entry : new TreeMap<>(recordings).entrySet()) {
                JSONArray tunes = new JSONArray();
                for (TuneNote note : entry.getValue()) {
                    tunes.put(note.getIndex());
                }
                JSONObject object = new JSONObject();
                object.put("time", entry.getKey().longValue());
                object.put("tunes", tunes);
                array.put(object);
            }
        } catch (JSONException e) {
            // On a JSON error, the entries added before it are still returned.
            e.printStackTrace();
        }
        return array.toString();
    }
}
