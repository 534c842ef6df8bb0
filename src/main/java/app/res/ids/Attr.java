/*
 * Declares fixed integer identifiers for attributes, one static final int per name. They cover
 * alpha, elevation, the drawer layout style, and the font and font-provider settings. As
 * compile-time constants they are inlined into any code that reads them, so a changed value only
 * takes effect once that code is recompiled.
 */
package app.res.ids;

public final class Attr {
    public static final int alpha = 2130903093;
    public static final int elevation = 2130903363;
    public static final int drawerLayoutStyle = 2130903356;
    public static final int font = 2130903434;
    public static final int fontProviderAuthority = 2130903436;
    public static final int fontProviderCerts = 2130903437;
    public static final int fontProviderFetchStrategy = 2130903438;
    public static final int fontProviderFetchTimeout = 2130903439;
    public static final int fontProviderPackage = 2130903440;
    public static final int fontProviderQuery = 2130903441;
    public static final int fontStyle = 2130903443;
    public static final int fontVariationSettings = 2130903444;
    public static final int fontWeight = 2130903445;
    public static final int ttcIndex = 2130904023;
}
