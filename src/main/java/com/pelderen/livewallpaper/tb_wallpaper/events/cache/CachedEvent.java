/*
 * Holds only the group, which EventsCache.loadAndPost compares to choose which records to post.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events.cache;

/**
 * An event that EventsCache records, by the group it is replayed with.
 */
public class CachedEvent {

    public enum Group {
        LOAD_ALL,
        PAGE_SEE_MORE,
        PAGE_GALLERY
    }

    public final Group group;

    public CachedEvent(Group group) {
        this.group = group;
    }
}
