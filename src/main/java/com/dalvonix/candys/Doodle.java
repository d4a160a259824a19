/*
 * Declares the calls the game makes into its host platform (rating, ad display, purchases, event
 * logging), plus the int codes for purchase types, purchase packs and ad slots passed to them.
 */
package com.dalvonix.candys;

public interface Doodle {
	public static final int TYPE_HYPER_COUNT = 0;
	public static final int TYPE_AD_FREE = 1;
	
	public static final int SKU_HYPER_199 = 0;
	public static final int SKU_HYPER_499 = 1;
	public static final int SKU_HYPER_999 = 2;
	public static final int SKU_HYPER_1999 = 3;
	public static final int SKU_HYPER_4999 = 4;
	public static final int SKU_HYPER_9999 = 5;
	
	public static final int FULLSCREEN_AD = 0;
	public static final int MAIN_MENU_AD = 1;
	public static final int PAUSE_AD = 2;
	public static final int WIN_AD = 3;
	public static final int LOSE_AD = 4;
	
	public void rating();
	public void moreGames();
	public void showAd(int which);
	public void hideAd(int which);
	public void hideAllAds();
	public void purchase(int skuId);
	/**
	 * Returns the object the host keeps for a TYPE_ code, typed as clazz.
	 */
	public <T> T getPurchased(int type, Class<T> clazz);
	public void logEvent(String event);
}
