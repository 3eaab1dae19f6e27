/*
 * Holds the app's one custom permission name as a string constant for code use.
 */
package jp.co.welrovan.otome.games.samuraibladeforeign;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "jp.co.welrovan.otome.games.samuraibladeforeign.permission.C2D_MESSAGE";
    }
}
