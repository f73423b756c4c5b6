/*
 * Holds the station rows parsed from the remote list as plain string arrays.
 */
package com.tormedex.ccmplayer;

import java.util.List;

/**
 * The remote station list that StationService fetches. Each row is {name, stream URL, player type,
 * image URL}, as in StationData.
 */
public class StationsResponse {
    List<String[]> stations;
}
