/*
 * Keeps ItemSelectedEvent records in memory. It loads them from a JSON file when built and writes
 * them all back on save. add records an event unless this cache posted it itself. loadAndPost
 * turns matching records back into events and posts them on the default EventBus. Nothing reaches
 * the file until save is called.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.pelderen.livewallpaper.tb_wallpaper.events.ItemSelectedEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Records ItemSelectedEvents in a file so that a later start can post them again.
 */
public class EventsCache {

    private static final String TAG = "EventsCache";

    static class Record {
        String name;
        CachedEvent.Group group;
        /**
         * The item data as a JSON tree, so it can be stored without knowing its class; loadAndPost
         * converts it with the class the caller passes.
         */
        JsonElement data;
    }

    private final Gson mGson = new Gson();
    private final File mFile;
    private final List<Record> mRecords = new ArrayList<>();
    /** The events this cache posted, which add() does not record again. */
    private final Set<ItemSelectedEvent> mReplayed = Collections.newSetFromMap(new IdentityHashMap<ItemSelectedEvent, Boolean>());

    public EventsCache(File file) {
        mFile = file;
        // A missing file starts the cache empty; an unreadable or malformed file is logged and
        // also starts it empty.
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                List<Record> records = mGson.fromJson(reader, new TypeToken<List<Record>>() {}.getType());
                if (records != null) {
                    mRecords.addAll(records);
                }
            } catch (IOException | JsonParseException e) {
                Log.w(TAG, "Unreadable " + file, e);
            }
        }
    }

    public void add(ItemSelectedEvent event) {
        // Posted copies return here, so a subscriber that adds every event it receives makes no
        // duplicate records.
        if (mReplayed.contains(event)) {
            return;
        }
        Record record = new Record();
        record.name = event.name;
        record.group = event.group;
        record.data = mGson.toJsonTree(event.data);
        mRecords.add(record);
    }

    public void save() {
        // Rewrites the whole file with every record each time.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mFile), "UTF-8")) {
            mGson.toJson(mRecords, writer);
        } catch (IOException e) {
            Log.w(TAG, "Not saved " + mFile, e);
        }
    }

    /**
     * Posts the recorded events of the group, or all of them for LOAD_ALL, in the order they were
     * recorded. They are not applied again.
     */
    public void loadAndPost(Class<?> dataClass, CachedEvent.Group group) {
        // Loops over a copy, so a subscriber that calls add while an event is posted cannot
        // disturb the loop.
        for (Record record : new ArrayList<>(mRecords)) {
            if (group == CachedEvent.Group.LOAD_ALL || group == record.group) {
                // Replays always carry autoApply false and the record's own group; a LOAD_ALL
                // request still posts PAGE_GALLERY records as PAGE_GALLERY.
                ItemSelectedEvent event = new ItemSelectedEvent(record.name, mGson.fromJson(record.data, dataClass), false, record.group);
                // Marked before posting, so an add called from a subscriber already finds it.
                mReplayed.add(event);
                EventBus.getDefault().post(event);
            }
        }
    }
}
