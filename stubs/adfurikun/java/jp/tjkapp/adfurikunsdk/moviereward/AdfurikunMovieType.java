/*
 * Stand-in for the Adfurikun SDK's ad types, which no registry serves.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieType {
    public enum AdType {
        INTERSTITIAL
    }
}
