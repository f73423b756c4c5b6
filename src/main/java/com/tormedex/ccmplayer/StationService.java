package com.tormedex.ccmplayer;

/**
 * Remote station list, reached through ApiClient.getStationService().
 */
public interface StationService {

    @c.b.f(a = "css/ccm24.stations.json")

    c.b_2<StationsResponse> fetchStations();
}
