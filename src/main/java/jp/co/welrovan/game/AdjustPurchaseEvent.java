/*
 * Maps a product id to a token string and a price, using three static tables that are each filled
 * on the first lookup of their kind. Code in the package calls one of the three static lookups
 * with a product id. Each lookup builds its list if the field is still null, scans the list in
 * insertion order, and returns the first entry whose id equals the argument, or null. Entries
 * can't change after construction, because only the constructor assigns the fields and the class
 * exposes only getters. The side-story table holds one entry, and the bonus table holds a block of
 * main entries followed by a block of album entries.
 */
package jp.co.welrovan.game;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold three values and nothing more. With no equals or hashCode override, lookups
 * compare ids, not entry objects, and every caller asking for the same id gets the same shared
 * instance.
 */
public class AdjustPurchaseEvent {
	/**
	 * This is the lookup key. It is compared with String.equals, so the caller's id must match
	 * exactly, including case and the full dotted prefix.
	 */
	private String productId;
	/**
	 * Handed back to callers unchanged; this class never reads or checks it.
	 */
	private String adjustToken;
	/**
	 * Table values are whole numbers such as 360.0 and 480.0, which a double holds exactly.
	 */
	private double price;
	
	/**
	 * The general table is created empty on first lookup and nothing ever adds to it, so
	 * getPurchaseEvent returns null for every id.
	 */
	private static List<AdjustPurchaseEvent> list;
	/**
	 * Built on the first getSideStoryPurchaseEvent call and never replaced, so every later call
	 * reuses the same list.
	 */
	private static List<AdjustPurchaseEvent> sideStorylist;
	/**
	 * Holds 42 main ids at 360.0 followed by 42 album ids at 480.0. The album block repeats the
	 * main block's numeric suffixes in the same order.
	 */
	private static List<AdjustPurchaseEvent> bonusStorylist;
	
	/**
	 * A null argument does not throw here or in the other lookups, because each entry's id is the
	 * receiver of equals and equals(null) is false.
	 */
	static AdjustPurchaseEvent getPurchaseEvent(final String productId){
		// This null check is the only guard against building a table twice; once assigned, the
		// field is never cleared.
		if(list==null){
			list=new ArrayList<AdjustPurchaseEvent>();
		}
		for(final AdjustPurchaseEvent event:list){
			if(event.getProductId().equals(productId)){
				return event;
			}
		}
		return null;
	}
	/**
	 * Works the same way as the bonus lookup, but over a one-entry table; an id from the bonus
	 * table is not found here and gives null.
	 */
	static AdjustPurchaseEvent getSideStoryPurchaseEvent(final String productId){
		// The first call fills the table, and later calls go straight to the scan.
		if(sideStorylist==null){
			sideStorylist=new ArrayList<AdjustPurchaseEvent>();
			// The only entry in this table, priced 2000.0.
			sideStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_sidestory_3001_1_all",//productid
					"9u4vq7",//adjustevent
					2000.0
					));
		}
		
		// Stops at the first equal id; with one entry this is at most one comparison.
		for(final AdjustPurchaseEvent event:sideStorylist){
			if(event.getProductId().equals(productId)){
				return event;
			}
		}
		// Callers must handle null, which is also the result for a null or empty id.
		return null;
	}
	/**
	 * The first call allocates all 84 entries in one pass before scanning, so it costs more than
	 * later calls, which only scan.
	 */
	static AdjustPurchaseEvent getBonusStoryPurchaseEvent(final String productId){
		if(bonusStorylist==null){
			bonusStorylist=new ArrayList<AdjustPurchaseEvent>();
			// Main block: every entry is priced 360.0, and ids differ only in the three numeric
			// groups after the main marker.
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_1_2_7",//productid
					"5rlg6w",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_1_4_5",//productid
					"yhv57j",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_1_5_6",//productid
					"p63ot5",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_1_6_8",//productid
					"dcpnj3",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_1_7_4",//productid
					"q1jxfh",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_1_9_10",//productid
					"u5a7ra",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_1_10_3",//productid
					"etxvrb",//adjustevent
					360.0
					));
			// Each suffix in this block appears once more in the album block below. The marker
			// word still differs, so the two ids never collide in the equals scan.
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_2_1_5",//productid
					"mq0sas",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_2_2_3",//productid
					"dhbh0x",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_2_3_5",//productid
					"99munu",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_2_5_1",//productid
					"ihwrhi",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_2_6_4",//productid
					"kvisrh",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_2_7_6",//productid
					"8i0h4l",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_2_10_3",//productid
					"cybs5h",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_3_1_2",//productid
					"j3zsbi",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_3_2_10",//productid
					"xk974k",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_3_3_10",//productid
					"vxhlis",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_3_4_10",//productid
					"ytffv3",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_3_6_6",//productid
					"noabrm",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_3_7_6",//productid
					"kwznbw",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_3_9_4",//productid
					"1u8oy5",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_4_1_5",//productid
					"3um2qx",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_4_3_4",//productid
					"rx7k3u",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_4_5_5",//productid
					"a9l520",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_4_6_5",//productid
					"b7l7bi",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_4_8_5",//productid
					"6a4jmq",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_4_9_10",//productid
					"irm6wr",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_4_10_6",//productid
					"jv7khv",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_5_2_10",//productid
					"kgb2ki",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_5_3_2",//productid
					"3rhdxk",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_5_4_5",//productid
					"d33erg",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_5_5_2",//productid
					"2vln8o",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_5_6_6",//productid
					"wp1sey",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_5_7_4",//productid
					"dcz8mj",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_5_10_7",//productid
					"m8d7lo",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_6_2_10",//productid
					"g8k1jm",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_6_4_10",//productid
					"24yfqh",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_6_5_6",//productid
					"la0fbv",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_6_6_9",//productid
					"z2ms5w",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_6_7_2",//productid
					"on5pcj",//adjustevent
					360.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_6_8_6",//productid
					"e1yht8",//adjustevent
					360.0
					));
			// Last main entry. List order decides only the scan order, which matters only for
			// which of two identical ids would be returned, the earlier one.
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_main_6_10_10",//productid
					"6tyy7y",//adjustevent
					360.0
					));
			
			// Album block starts here, at 480.0 each. Because it sits after all 42 main entries,
			// finding an album id takes from 43 comparisons (this entry) to 84 (the last one).
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_1_2_7",//productid
					"l9jlwl",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_1_4_5",//productid
					"1haqbk",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_1_5_6",//productid
					"xtxazj",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_1_6_8",//productid
					"9dprhz",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_1_7_4",//productid
					"92718e",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_1_9_10",//productid
					"u7wqho",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_1_10_3",//productid
					"rrb4fk",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_2_1_5",//productid
					"k08t43",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_2_2_3",//productid
					"xxkq99",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_2_3_5",//productid
					"ot39bs",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_2_5_1",//productid
					"12d4do",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_2_6_4",//productid
					"u29or2",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_2_7_6",//productid
					"vx1ybz",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_2_10_3",//productid
					"ovywmm",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_3_1_2",//productid
					"rqe4qs",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_3_2_10",//productid
					"ami5sf",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_3_3_10",//productid
					"4rlk6d",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_3_4_10",//productid
					"snuzuj",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_3_6_6",//productid
					"p8g12d",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_3_7_6",//productid
					"jgjt2f",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_3_9_4",//productid
					"8gl5lj",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_4_1_5",//productid
					"qu4vyh",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_4_3_4",//productid
					"ai6rot",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_4_5_5",//productid
					"cgslyq",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_4_6_5",//productid
					"t6m8zk",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_4_8_5",//productid
					"xyf34w",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_4_9_10",//productid
					"vi6pwa",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_4_10_6",//productid
					"jcxkqk",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_5_2_10",//productid
					"ugzm2c",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_5_3_2",//productid
					"bzcg7h",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_5_4_5",//productid
					"np53c6",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_5_5_2",//productid
					"oeikux",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_5_6_6",//productid
					"fcu1fn",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_5_7_4",//productid
					"k2o70q",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_5_10_7",//productid
					"r0tviu",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_6_2_10",//productid
					"xyqw8y",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_6_4_10",//productid
					"vi09be",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_6_5_6",//productid
					"fcjfsh",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_6_6_9",//productid
					"dbyg0s",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_6_7_2",//productid
					"6gxp6x",//adjustevent
					480.0
					));
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_6_8_6",//productid
					"1vppo8",//adjustevent
					480.0
					));
			// Last entry in the table. A lookup for this id, or for any id not listed, compares
			// against all 84 entries.
			bonusStorylist.add(new AdjustPurchaseEvent(
					"jp.co.welrovan.otome.games.lamentglobal_bonusstory_album_6_10_10",//productid
					"gh9nqf",//adjustevent
					480.0
					));
			
		}
		
		// Sequential scan of 84 entries, so the cost grows with the table size. Returns null
		// when the id is not listed.
		for(final AdjustPurchaseEvent event:bonusStorylist){
			// The match is exact and case-sensitive, so a leading space or a change in letter case
			// in the argument makes the lookup return null.
			if(event.getProductId().equals(productId)){
				return event;
			}
		}
		return null;
	}
	
	
	/**
	 * Package-private, so only code in this package can create entries; values are stored as
	 * given, with no null or range checks.
	 */
	AdjustPurchaseEvent(final String productId,final String adjustToken, final double price){
		this.productId=productId;
		this.adjustToken=adjustToken;
		this.price=price;
	}
	public String getProductId(){
		return this.productId;
	}
	public String getAdjustToken(){
		return this.adjustToken;
	}
	/**
	 * Returns the price exactly as stored, for example 360.0 for a main bonus entry; no rounding
	 * or conversion is applied.
	 */
	public double getPrice(){
		return this.price;
	}
}
