/*
 * Holds fixed station tables that other code reads by index. Each row of stations and plsStations
 * holds a name, a stream URL, a player type and an image URL. MyService plays "HLS" as an HLS
 * source and "ETC" through MediaPlayer, and plays any other type, here "PLS", as a progressive
 * stream. stationNames runs parallel to stations and plsStationNames to plsStations, so rows and
 * names must be added, removed or reordered together.
 */
package com.tormedex.ccmplayer;

public class StationData {

    /**
     * 16 rows: 4 ETC, then 4 HLS, then 8 PLS rows that match plsStations row for row.
     */
    public static final String[][] stations = new String[][]{
            new String[]{"예수찬양","http://stream-one.example","ETC","http://assets-host.example/assets/ccm-bg9.jpg"},
            new String[]{"위드CCM","http://stream-two.example","ETC","http://assets-host.example/assets/ccm-bg10.jpg"},
            new String[]{"축복의통로","http://stream-three.example","ETC","http://assets-host.example/assets/ccm-bg11.jpg"},
            new String[]{"은혜의강가","http://stream-four.example","ETC","http://assets-host.example/assets/ccm-bg12.jpg"},

            new String[]{"극동방송","http://mlive2.febc.net:1935/live/seoulfm/playlist.m3u8","HLS","http://assets-host.example/assets/febc-logo.jpg"},

            new String[]{"CBS 표준FM 98.1","http://aac.cbs.co.kr/cbs981/_definst_/cbs981.stream/playlist.m3u8","HLS","http://assets-host.example/assets/ccm-bg13.jpg"},
            new String[]{"CBS 음악FM 93.9","http://aac.cbs.co.kr/cbs939/_definst_/cbs939.stream/playlist.m3u8","HLS","http://assets-host.example/assets/ccm-bg14.jpg"},
            new String[]{"JOY4YOU","http://aac.cbs.co.kr/cbscmc/_definst_/cbscmc_96k.stream/playlist.m3u8","HLS","http://assets-host.example/assets/ccm-bg15.jpg"},

            new String[]{"CBN Southern Gospel","http://cbnradio.streamguys1.com/southern-gospel-128K","PLS","http://assets-host.example/assets/ccm-bg1.jpg"},
            new String[]{"CBN Selah","http://cbnradio.streamguys1.com/instrumental-128K","PLS","http://assets-host.example/assets/ccm-bg2.jpg"},
            new String[]{"CBN Praise","http://cbnradio.streamguys1.com/praise-128K","PLS","http://assets-host.example/assets/ccm-bg3.jpg"},
            new String[]{"CBN Country","http://cbnradio.streamguys1.com/country-128K","PLS","http://assets-host.example/assets/ccm-bg4.jpg"},
            new String[]{"CBN Contemporary","http://cbnradio.streamguys1.com/contemporary-128K","PLS","http://assets-host.example/assets/ccm-bg5.jpg"},
            new String[]{"CBN Gospel","http://cbnradio.streamguys1.com/gospel-128K","PLS","http://assets-host.example/assets/ccm-bg6.jpg"},
            new String[]{"CBN Christmas","http://cbnradio.streamguys1.com/christmas-128K","PLS","http://assets-host.example/assets/ccm-bg7.jpg"},
            new String[]{"CBN Country Christmas","http://cbnradio.streamguys1.com/country-christmas-128K","PLS","http://assets-host.example/assets/ccm-bg8.jpg"}

    };
    /**
     * 16 names in the same order as stations. A name here can differ from the first column of its
     * row, so the two cannot stand in for each other.
     */
    public static final String[] stationNames = new String[]{"예수찬양", "위드CCM", "축복의통로", "은혜의강가",
            "FEBC 극동방송","CBS 표준FM 98.1","CBS 음악FM 93.9", "JOY4YOU",
            "CBN Southern Gospel", "CBN Selah",
            "CBN Praise", "CBN Country",
            "CBN Contemporary", "CBN Gospel",
            "CBN Christmas", "CBN Country Christmas"};

    /**
     * This and extraStationNames start as null and are not set in this class, so code that reads
     * them must allow for null.
     */
    public static String[][] extraStations ;
    public static String[] extraStationNames;


    /**
     * A copy of the last 8 rows of stations, so any change to one of them must be made in both.
     */
    public static  final String[][] plsStations = new String[][]{
            new String[]{"CBN Southern Gospel","http://cbnradio.streamguys1.com/southern-gospel-128K","PLS","http://assets-host.example/assets/ccm-bg1.jpg"},
            new String[]{"CBN Selah","http://cbnradio.streamguys1.com/instrumental-128K","PLS","http://assets-host.example/assets/ccm-bg2.jpg"},
            new String[]{"CBN Praise","http://cbnradio.streamguys1.com/praise-128K","PLS","http://assets-host.example/assets/ccm-bg3.jpg"},
            new String[]{"CBN Country","http://cbnradio.streamguys1.com/country-128K","PLS","http://assets-host.example/assets/ccm-bg4.jpg"},
            new String[]{"CBN Contemporary","http://cbnradio.streamguys1.com/contemporary-128K","PLS","http://assets-host.example/assets/ccm-bg5.jpg"},
            new String[]{"CBN Gospel","http://cbnradio.streamguys1.com/gospel-128K","PLS","http://assets-host.example/assets/ccm-bg6.jpg"},
            new String[]{"CBN Christmas","http://cbnradio.streamguys1.com/christmas-128K","PLS","http://assets-host.example/assets/ccm-bg7.jpg"},
            new String[]{"CBN Country Christmas","http://cbnradio.streamguys1.com/country-christmas-128K","PLS","http://assets-host.example/assets/ccm-bg8.jpg"}

    };
    /**
     * 8 names in the same order as plsStations.
     */
    public static final String[] plsStationNames = new String[]{
            "CBN Southern Gospel", "CBN Selah",
            "CBN Praise",
            "CBN Country",
            "CBN Contemporary",
            "CBN Gospel",
            "CBN Christmas",
            "CBN Country Christmas"};

}
