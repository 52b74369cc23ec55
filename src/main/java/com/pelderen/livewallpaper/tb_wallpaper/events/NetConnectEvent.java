package com.pelderen.livewallpaper.tb_wallpaper.events;

/**
 * Posted when the device is online again.
 */
public class NetConnectEvent {
}
