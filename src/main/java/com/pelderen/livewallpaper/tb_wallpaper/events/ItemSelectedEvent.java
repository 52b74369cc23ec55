/*
 * Carries a picked item's name and data through EventBus, with the replay group inherited from
 * CachedEvent; EventsCache records these events and posts copies with autoApply false.
 */
package com.pelderen.livewallpaper.tb_wallpaper.events;

import com.pelderen.livewallpaper.tb_wallpaper.events.cache.CachedEvent;

/**
 * A background picked outside the grid, such as a cropped picture.
 */
public class ItemSelectedEvent extends CachedEvent {

    public final String name;
    public final Object data;
    /** Whether the grid applies the item as soon as it shows it. */
    public final boolean autoApply;

    public ItemSelectedEvent(String name, Object data, boolean autoApply, Group group) {
        super(group);
        this.name = name;
        this.data = data;
        this.autoApply = autoApply;
    }
}
