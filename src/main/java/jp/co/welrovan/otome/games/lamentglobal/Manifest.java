/*
 * Holds the app's fully qualified C2D_MESSAGE permission name as a constant.
 */
package jp.co.welrovan.otome.games.lamentglobal;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.co.welrovan.otome.games.lamentglobal.permission.C2D_MESSAGE";
	}
}
