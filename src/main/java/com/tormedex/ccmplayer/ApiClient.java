package com.tormedex.ccmplayer;

import c.m;

public class ApiClient {
    /**
     * Eager singleton. The client and the service are built once, when the class loads, and shared
     * by all callers.
     */
    private static ApiClient instance = new ApiClient();
    m retrofit = new m.a_2().a("http://assets-host.example/").a(c.a.a.a_2.a()).a();
    StationService stationService = retrofit.a(StationService.class);

    private ApiClient() {
    }

    public static ApiClient getInstance() {

        return instance;
    }

    public StationService getStationService() {
        return stationService;
    }
}
