package com.ixsatix.poprings.utils;

/**
 * A colour pair from SelectColor: the game's background and the colour drawn over it, each a
 * "#rrggbb" string.
 */
public class ColCom {

    private String background;
    private String foreground;

    public ColCom(String background, String foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    public String getBackground() {
        return background;
    }
}
