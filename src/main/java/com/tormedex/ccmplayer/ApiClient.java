package com.tormedex.ccmplayer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Eager singleton. The client and the service are built once, when the class loads, and shared
     * by all callers.
     */
    private static ApiClient instance = new ApiClient();
    // The assets host; the setting ccm.assets.url points it elsewhere, such as a stand-in on this machine.
    Retrofit retrofit = new Retrofit.Builder().baseUrl(System.getProperty("ccm.assets.url", "http://assets-host.example/")).addConverterFactory(GsonConverterFactory.create()).build();
    StationService stationService = retrofit.create(StationService.class);

    private ApiClient() {
    }

    public static ApiClient getInstance() {

        return instance;
    }

    public StationService getStationService() {
        return stationService;
    }
}
