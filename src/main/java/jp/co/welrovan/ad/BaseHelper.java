/*
 * Constants for ad network ids, movie load states, request codes and priorities, plus a lookup
 * that picks a zone id from a flat list by ad type and request code.
 */
package jp.co.welrovan.ad;

import java.util.List;

public class BaseHelper
{
	public static int AD_MOVIE_TYPE_Maio = 1;
	public static int AD_MOVIE_TYPE_Vungle = 2;
	public static int AD_MOVIE_TYPE_Smaad = 3;
	public static int AD_MOVIE_TYPE_Chartboost = 4;
	public static int AD_MOVIE_TYPE_Admob = 5;
	public static int AD_MOVIE_TYPE_AppLovin = 6;
	public static int AD_MOVIE_TYPE_Adcolony = 0;
	
	public static final int MOVIE_STATE_OK = 0;
	public static final int MOVIE_STATE_NOW_LOADING = 1;
	public static final int MOVIE_STATE_HIGH_PRIORITY_NOW_LOADING = 2;
	public static final int MOVIE_STATE_LOW_PRIORITY_NOW_LOADING = 3;
	public static final int MOVIE_STATE_ERROR = -1;

	public static int AD_MOVIE_REQ_CODE_SIDESTORY_PIECE = 1;
	public static int AD_MOVIE_REQ_CODE_TICKET_PIECE = 0;
	public static int AD_MOVIE_REQ_CODE_COMMON = AD_MOVIE_REQ_CODE_TICKET_PIECE;
	public static int AD_MOVIE_REQ_CODE_VAL_MAX = 2; //広告種類ごとの個数
	public static int MOVIE_PRIORITY_HIGH = 0;
	public static int MOVIE_PRIORITY_LOW = 1;

	public static String getZoneIdByReqCode(List<String> zoneIds, int type_index, int reqCode)
	{
		String zoneId = "";
		if(zoneIds!=null && !zoneIds.isEmpty()){
			// The index is type_index + reqCode * AD_MOVIE_REQ_CODE_VAL_MAX. For example, type 1
			// with reqCode 1 gives 1 + 1*2 = 3. An index past the end makes List.get throw; a null
			// or empty list returns "".
			zoneId = zoneIds.get(type_index  + (reqCode) * AD_MOVIE_REQ_CODE_VAL_MAX);
		}
		return zoneId;
	}

	/**
	 * Request code for the current movie ad; it starts at the ticket-piece code, which is also
	 * AD_MOVIE_REQ_CODE_COMMON.
	 */
	public int mMovieAdReqCode = AD_MOVIE_REQ_CODE_TICKET_PIECE; // 広告の要求番号
}
