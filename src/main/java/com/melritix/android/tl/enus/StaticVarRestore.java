package com.melritix.android.tl.enus;

import java.util.HashMap;

import tw.perfect.map.MapManager;

/**
 * State kept across screens: the prepared MapManagers by building id, null until MapActivity
 * creates the map.
 */
public class StaticVarRestore {
    public static HashMap<String, MapManager> mapManagerHashMap;
}
