/*
 * Looks up purchase tracking data (a product id, a token and a price) for a product id in one of
 * three static lists, each filled on the first call to its own lookup method. Each lookup scans
 * its list in order and returns the first entry whose id equals the argument, or null when none
 * does. The side story list is created empty, so its lookup returns null for every id. Entries are
 * built only through the package-private constructor and never change after it.
 */
package jp.co.welrovan.game;

import java.util.ArrayList;
import java.util.List;

public class AdjustPurchaseEvent {
    /**
     * Regular product entries; null until getPurchaseEvent first runs, then filled once and reused
     * by later calls.
     */
    private static List<AdjustPurchaseEvent> list;
    private static List<AdjustPurchaseEvent> sideStorylist;
    private static List<AdjustPurchaseEvent> bonusStorylist;

    private String productId;
    private String adjustToken;
    private double price;

    /**
     * A null productId matches nothing, since equals is called on the stored id, and the method
     * then returns null.
     */
    static AdjustPurchaseEvent getPurchaseEvent(String productId)
    {
        if (list == null) {
            list = new ArrayList<AdjustPurchaseEvent>();
            list.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_001", "7lc6vh", 120));
            list.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_002", "jm99i0", 600));
            list.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_003", "iuh8q8", 1080));
            list.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_004", "977h97", 2000));
            list.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_005", "zhe0ba", 3000));
            list.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_006", "f11ohg", 4800));
            list.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_007", "x3dt01", 6800));
            list.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_008", "4aezxm", 9800));
        }

        for (AdjustPurchaseEvent pe : list) {
            if (pe.getProductId().equals(productId)) {
                return pe;
            }
        }
        return null;
    }

    /**
     * Nothing is ever added to sideStorylist here, so the loop never runs and the result is null.
     */
    static AdjustPurchaseEvent getSideStoryPurchaseEvent(String productId)
    {
        if (sideStorylist == null) {
            sideStorylist = new ArrayList<AdjustPurchaseEvent>();
        }

        for (AdjustPurchaseEvent pe : sideStorylist) {
            if (pe.getProductId().equals(productId)) {
                return pe;
            }
        }
        return null;
    }

    /**
     * Same lazy fill and linear search as getPurchaseEvent; the price is held as a double though
     * every value given is a whole number.
     */
    static AdjustPurchaseEvent getBonusStoryPurchaseEvent(String productId)
    {
        if (bonusStorylist == null) {
            bonusStorylist = new ArrayList<AdjustPurchaseEvent>();
            bonusStorylist.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_bonusstory_main_1_13_6", "p69lu8", 360));
            bonusStorylist.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_bonusstory_main_1_22_6", "sjl2xe", 360));
            bonusStorylist.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_bonusstory_main_1_29_6", "x78pnj", 360));
            bonusStorylist.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_bonusstory_album_1_13_6", "g5d13n", 480));
            bonusStorylist.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_bonusstory_album_1_22_6", "evg52n", 480));
            bonusStorylist.add(new AdjustPurchaseEvent("jp.co.welrovan.otome.games.samuraibladeforeign_bonusstory_album_1_29_6", "9ponne", 480));
        }

        for (AdjustPurchaseEvent pe : bonusStorylist) {
            if (pe.getProductId().equals(productId)) {
                return pe;
            }
        }
        return null;
    }

    /**
     * Fields are set as given with no check, so a null productId here would make each later lookup
     * over its list throw when it reaches that entry.
     */
    AdjustPurchaseEvent(String productId, String adjustToken, double price)
    {
        this.productId = productId;
        this.adjustToken = adjustToken;
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public String getAdjustToken() {
        return adjustToken;
    }

    public double getPrice() {
        return price;
    }
}
