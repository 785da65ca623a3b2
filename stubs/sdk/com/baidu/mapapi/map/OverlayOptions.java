/*
 * Stand-in for the Baidu map SDK (a map renderer), for runs and tests under Robolectric: it keeps
 * what the app gives the map, and draws no tiles. Not the real SDK.
 */
package com.baidu.mapapi.map;

/** What can be added to the map */
public abstract class OverlayOptions {
}
