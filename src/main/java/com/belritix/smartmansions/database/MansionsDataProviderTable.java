/*
 * Holds the content URIs, table names and column-name constants for three tables: room substops,
 * cross points between sets, and the main rooms table. Each nested class implements BaseColumns,
 * so it also inherits the standard _ID and _COUNT names. Queries use these strings as column keys,
 * and the room fields in TMansionRoom carry comments with the same column names.
 */
package com.belritix.smartmansions.database;

import android.net.Uri;
import android.provider.BaseColumns;

public class MansionsDataProviderTable {

    /**
     * Describes the Substops table, where each row is a substop that belongs to a room stop.
     */
    public static final class MansionSubstopData implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.actiondatasystems.nsctours.mansionprovider/mansions/Substops");

        public static final String SUBSTOP_ID = "stopnumber";
        /**
         * The parent room's stop number is kept in column mainstop, separate from the substop's
         * own stopnumber column.
         */
        public static final String SUBSTOP_ROOM_STOP_NUMBER = "mainstop";
        public static final String SUBSTOP_DISPLAY_NAME = "stopname";
        public static final String SUBSTOP_AUDIO_PATH = "audiopath";
        public static final String SUBSTOP_IMAGE_PATH = "imagepath";

        public static final String SUBSTOP_TRANSCRIPT = "transcript";
        public static final String SUBSTOP_MAINSTOP_TEXT = "mainstoptext";
        public static final String DATABASE_TABLE = "Substops";
        /**
         * An empty sort order leaves row order unspecified, unlike the Main table.
         */
        public static final String DEFAULT_SORT_ORDER = "";
    }

    // Cross points between sets.
    public static final class CrossPointsData implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.actiondatasystems.nsctours.mansionprovider/mansions/CrossPoints");

        /**
         * Uses the same lat, lon, markerImgPath and radius column names as the Main table.
         */
        public static final String CROSS_POINTS_LAT = "lat";
        public static final String CROSS_POINTS_LONG = "lon";
        /**
         * FromSet and ToSet give the two set values a cross point links, matching the Set column
         * of the Main table.
         */
        public static final String CROSS_POINTS_FROM_SET = "FromSet";
        public static final String CROSS_POINTS_TO_SET = "ToSet";
        public static final String CROSS_POINTS_MARKER = "markerImgPath";
        public static final String CROSS_POINTS_RADIUS = "radius";

        public static final String DATABASE_TABLE = "CrossPoints";
        public static final String DEFAULT_SORT_ORDER = "";
    }

    // Mansion Rooms.
    public static final class MansionRoomData implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://com.actiondatasystems.nsctours.mansionprovider/mansions/Main");
        /**
         * ROOM_ID and ROOM_NUMBER name the same column, so either constant selects roomnumber.
         */
        public static final String ROOM_ID = "roomnumber";
        public static final String ROOM_NUMBER = "roomnumber";
        public static final String ROOM_FLOOR_NUMBER = "floornumber";
        public static final String ROOM_FLOOR_NAME = "floorname";

        public static final String ROOM_AUDIO_PATH = "audiopath";
        public static final String ROOM_IMAGE_PATH = "imagepath";
        public static final String ROOM_TRANSCRIPT = "transcript";
        public static final String ROOM_MAP_PATH = "map";
        public static final String ROOM_DISPLAY_NAME = "stopname";

        public static final String ROOM_LATTITUDE = "lat";
        public static final String ROOM_LONGITUDE = "lon";
        public static final String ROOM_IS_AUTO_AUDIO = "isAutoPlaying";
        public static final String ROOM_MARKER_IMAGE_PATH = "markerImgPath";
        public static final String ROOM_MARKER_RADIUS = "radius";

        /**
         * Substops live in their own table; this column and substoptext are room-level entries.
         */
        public static final String ROOM_SUBSTOPS = "substops";
        public static final String ROOM_SUBSTOP_TEXT = "substoptext";
        public static final String ROOM_SEQUENCE = "sequence";
        public static final String ROOM_STOP_AVAILABLE = "available";
        public static final String ROOM_MULTIPLAY_AVAILABLE = "multiplay";

        public static final String ROOM_SET_VALUE_TEXT = "Set";


        public static final String DATABASE_TABLE = "Main";
        /**
         * Rooms are sorted ascending by the sequence column by default.
         */
        public static final String DEFAULT_SORT_ORDER = "sequence ASC";
    }
}
