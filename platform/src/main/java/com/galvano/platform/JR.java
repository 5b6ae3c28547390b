/*
 * Maps a resource name and type to its integer id in the app's package, using the context that
 * Galvano.initialize keeps.
 */
package com.galvano.platform;

/**
 * Resource ids by name, looked up in the app's package (no R imports in the SDK's code).
 */
public class JR {

    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int id(String name) {
        return get(name, "id");
    }

    public static int string(String name) {
        return get(name, "string");
    }

    public static int bool(String name) {
        return get(name, "bool");
    }

    public static int dimen(String name) {
        return get(name, "dimen");
    }

    public static int color(String name) {
        return get(name, "color");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }

    public static int anim(String name) {
        return get(name, "anim");
    }

    /**
     * getIdentifier returns 0 when no such resource exists, so layout("missing") gives 0, which is
     * not a valid id. The static context is null if Galvano.initialize has not run.
     */
    private static int get(String name, String type) {
        return Galvano.getStaticContext().getResources()
                .getIdentifier(name, type, Galvano.getStaticContext().getPackageName());
    }
}
