/*
 * Describes one grid tile: each public setter calls set with a fixed Type and chooses the image
 * source, leaving the other source null or 0. The setters return the item itself, so callers build
 * one inline as new DisplayItem().setCached(...). The adapter reads the getters to draw the tile,
 * and its subclasses read the type and data to decide what a tap does.
 */
package com.pelderen.livewallpaper.tb_wallpaper.items;

/**
 * One tile of a grid: its kind, its name, its image (a resource id or a url) and its data.
 */
public class DisplayItem {

    public enum Type {
        EMBEDDED,
        STORE,
        CACHED,
        ACTION,
        CROSS_PROMO
    }

    public enum SubType {
        BACKGROUND,
        HUE,
        POPULAR,
        GALLERY,
        WATER,
        RAIN,
        STARS,
        HPOTTER
    }

    protected Type mType;
    protected SubType mSubType;
    protected String mName;
    protected int mResId;
    protected String mUrl;
    /**
     * Kind-specific payload: StoreFragment stores a PromotedThemesResponse for cross promotion and
     * a file path String for gallery pictures, and casts it back on tap.
     */
    protected Object mData;
    protected boolean mAutoApply;

    /**
     * Overwrites every field at once, so a second setter call on the same item replaces all
     * earlier values, the auto-apply flag included.
     */
    protected DisplayItem set(Type type, SubType subType, String name, int resId, String url, boolean autoApply, Object data) {
        mType = type;
        mSubType = subType;
        mName = name;
        mResId = resId;
        mUrl = url;
        mAutoApply = autoApply;
        mData = data;
        return this;
    }

    public DisplayItem setEmbedded(String name, SubType subType, int resId, boolean autoApply, Object data) {
        return set(Type.EMBEDDED, subType, name, resId, null, autoApply, data);
    }

    public DisplayItem setAction(String name, SubType subType, int resId, boolean autoApply, Object data) {
        return set(Type.ACTION, subType, name, resId, null, autoApply, data);
    }

    /**
     * Url-based kinds carry no SubType and a resId of 0; the adapter draws them from the url.
     */
    public DisplayItem setStore(String name, String url, boolean autoApply, Object data) {
        return set(Type.STORE, null, name, 0, url, autoApply, data);
    }

    public DisplayItem setCached(String name, String url, boolean autoApply, Object data) {
        return set(Type.CACHED, null, name, 0, url, autoApply, data);
    }

    public DisplayItem setCrossPromo(String name, String url, boolean autoApply, Object data) {
        return set(Type.CROSS_PROMO, null, name, 0, url, autoApply, data);
    }

    public Type getType() {
        return mType;
    }

    public SubType getSubType() {
        return mSubType;
    }

    public String getName() {
        return mName;
    }

    public int getResId() {
        return mResId;
    }

    public String getUrl() {
        return mUrl;
    }

    public Object getData() {
        return mData;
    }

    /**
     * True the first time only: the item applies itself once.
     */
    public boolean takeAutoApply() {
        boolean autoApply = mAutoApply;
        mAutoApply = false;
        return autoApply;
    }
}
