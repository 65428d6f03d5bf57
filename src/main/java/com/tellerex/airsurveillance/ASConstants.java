/*
 * Shared game constants grouped into nested classes: integer codes for aircraft states, track
 * categories, aircraft types and radar skins, string keys for game levels, and the airbase
 * position and return-to-base points as map vectors. Several integer codes double as indexes into
 * the string arrays next to them.
 */
package com.tellerex.airsurveillance;

import com.tellerex.airsurveillance.map.MapVector;

public interface ASConstants {

	/**
	 * Aircraft states
	 */
	static class AIRCRAFT {
		/**
		 * The state codes are consecutive, from 0 to 9.
		 */
		static public final int TAKEOFF = 0;
		static public final int ONROUTE = 1;
		static public final int CAP = 2;
		static public final int ENGAGING = 3;
		static public final int LOCKON = 4;
		static public final int FIRE = 5;
		static public final int MISSILE_MESSAGE = 6;
		static public final int RTB = 7;
		static public final int LANDING = 8;
		static public final int FINISHED = 9;
	}

	/**
	 * Airbase constants (position, angle and return to base waypoint)
	 */
	static class AIRBASE {
		static public final MapVector POS = new MapVector(50, 50);
		static public final int RUNWAY_HEADING = 30;
		static public final MapVector RTB1 = new MapVector(-25, 100);
		static public final MapVector RTB2 = new MapVector(25, 90);
	}

	/**
	 * Track categories and types
	 */
	static class TRACK {
		/**
		 * Each category code is an index into ID, so ID[HOSTILE] gives "HOSTILE" and
		 * ID[FRIEND_FIGHTER] gives "F FIGHTER".
		 */
		static public final int UNKNOWN = 0;
		static public final int FRIEND = 1;
		static public final int HOSTILE = 2;
		static public final int FRIEND_FIGHTER = 3;
		static final public String[] ID = new String[]{"UNKNOWN", "FRIEND", "HOSTILE", "F FIGHTER"};

		/**
		 * Each type code is an index into TYPE, so TYPE[JS39], at index 8, gives "JAS39".
		 */
		static public final int C172 = 0;
		static public final int P28A = 1;
		static public final int B737 = 2;
		static public final int A320 = 3;
		static public final int SU27 = 4;
		static public final int SU24 = 5;
		static public final int SF34 = 6;
		static public final int BE20 = 7;
		static public final int JS39 = 8;
		static final public String[] TYPE = new String[]{"C172", "P28A", "B737", "A320", "SU27", "SU24", "SF34", "BE20", "JAS39"};

		/**
		 * No named index constants belong to these seven callsign prefixes.
		 */
		static final public String[] CALLSIGN = new String[]{"SAS", "FIN", "BAW", "VIR", "NTJ", "BTI", "WOLF"};
	}

	/**
	 * Type of skin in the radar (GUI)
	 */
	static class RADAR_TYPE {
		/**
		 * Appdata stores this value, and MODERN is what it returns when nothing has been saved.
		 */
		static public final int MODERN = 0;
		static public final int OLD_FASHION = 1;
	}

	/**
	 * Game level
	 */
	class GAME_LEVEL {
		/**
		 * Appdata compares against NORMAL only, so any other string, HARD included, selects the
		 * hard-level high score key.
		 */
		public static final String HARD = "hard_game";
		public static final String NORMAL = "normal_game";
	}

}
