/*
 * Retrofit interface: fetchStations gets the station JSON, which is decoded into StationsResponse.
 */
package com.tormedex.ccmplayer;

import retrofit2.Call;
import retrofit2.http.GET;

public interface StationService {

    @GET("css/ccm24.stations.json")

    Call<StationsResponse> fetchStations();
}
