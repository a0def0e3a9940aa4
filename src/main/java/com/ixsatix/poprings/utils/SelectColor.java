/*
 * Builds a fixed list of 61 color pairs. Each pair is made from one hex color string and the same
 * "#ffffff" string. The game view picks one entry at random and takes its background from it.
 */
package com.ixsatix.poprings.utils;

import java.util.ArrayList;
import java.util.List;

public class SelectColor {

    /**
     * Filled only by the constructor, so every instance starts with the same entries in the same
     * order.
     */
    private List<ColCom> combs = new ArrayList<>();

    public SelectColor(){
        // The order of entries does not change the odds of a pick, because the caller chooses a
        // uniform random index.
        combs.add(new ColCom("#0249ba", "#ffffff"));
        combs.add(new ColCom("#ff7f02", "#ffffff"));
        combs.add(new ColCom("#0280ff", "#ffffff"));
        combs.add(new ColCom("#9d2743", "#ffffff"));
        combs.add(new ColCom("#bf5052", "#ffffff"));
        combs.add(new ColCom("#905a74", "#ffffff"));
        combs.add(new ColCom("#883461", "#ffffff"));
        combs.add(new ColCom("#ff641e", "#ffffff"));
        combs.add(new ColCom("#ed882f", "#ffffff"));
        combs.add(new ColCom("#eb4d43", "#ffffff"));
        combs.add(new ColCom("#713743", "#ffffff"));
        combs.add(new ColCom("#c95b4a", "#ffffff"));
        combs.add(new ColCom("#31857d", "#ffffff"));
        combs.add(new ColCom("#964636", "#ffffff"));
        combs.add(new ColCom("#400211", "#ffffff"));
        combs.add(new ColCom("#9a6767", "#ffffff"));
        combs.add(new ColCom("#4f83b4", "#ffffff"));
        combs.add(new ColCom("#59437d", "#ffffff"));
        combs.add(new ColCom("#aa5d69", "#ffffff"));
        combs.add(new ColCom("#51c879", "#ffffff"));
        combs.add(new ColCom("#e95d4c", "#ffffff"));
        combs.add(new ColCom("#a3026e", "#ffffff"));
        combs.add(new ColCom("#c72e49", "#ffffff"));
        combs.add(new ColCom("#cc3a7c", "#ffffff"));
        combs.add(new ColCom("#cc6767", "#ffffff"));
        combs.add(new ColCom("#028067", "#ffffff"));
        combs.add(new ColCom("#fe5b1f", "#ffffff"));
        combs.add(new ColCom("#02ac67", "#ffffff"));
        combs.add(new ColCom("#6fafa2", "#ffffff"));
        combs.add(new ColCom("#f29db7", "#ffffff"));
        combs.add(new ColCom("#72a7d2", "#ffffff"));
        combs.add(new ColCom("#339278", "#ffffff"));
        combs.add(new ColCom("#67043d", "#ffffff"));
        combs.add(new ColCom("#cd5d5d", "#ffffff"));
        combs.add(new ColCom("#b3456d", "#ffffff"));
        combs.add(new ColCom("#02a96c", "#ffffff"));
        combs.add(new ColCom("#9e2b35", "#ffffff"));
        combs.add(new ColCom("#da624f", "#ffffff"));
        combs.add(new ColCom("#28629d", "#ffffff"));
        combs.add(new ColCom("#562131", "#ffffff"));
        combs.add(new ColCom("#92606e", "#ffffff"));
        combs.add(new ColCom("#055197", "#ffffff"));
        combs.add(new ColCom("#057a4a", "#ffffff"));
        combs.add(new ColCom("#ab416a", "#ffffff"));
        combs.add(new ColCom("#337974", "#ffffff"));
        combs.add(new ColCom("#c3742c", "#ffffff"));
        combs.add(new ColCom("#683348", "#ffffff"));
        combs.add(new ColCom("#ff6921", "#ffffff"));
        combs.add(new ColCom("#b04136", "#ffffff"));
        combs.add(new ColCom("#029c7e", "#ffffff"));
        combs.add(new ColCom("#02426b", "#ffffff"));
        combs.add(new ColCom("#037a70", "#ffffff"));
        combs.add(new ColCom("#ff5b37", "#ffffff"));
        combs.add(new ColCom("#8f3b5a", "#ffffff"));
        combs.add(new ColCom("#197c4e", "#ffffff"));
        combs.add(new ColCom("#c8404a", "#ffffff"));
        combs.add(new ColCom("#377689", "#ffffff"));
        combs.add(new ColCom("#ff6448", "#ffffff"));
        combs.add(new ColCom("#02765f", "#ffffff"));
        combs.add(new ColCom("#af222b", "#ffffff"));
        combs.add(new ColCom("#be4248", "#ffffff"));
    }

    /**
     * Returns the list itself, not a copy, so anything a caller adds to it or removes from it
     * changes this instance's entries.
     */
    public List<ColCom> getCombs() {
        return combs;
    }
}
