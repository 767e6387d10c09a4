package com.zendelin.hebronweather;

/**
 * Admin list of breaking news: the general news list on the "breakingnews" node, opening
 * UpdateBreakingnews.
 */
public class Breakingnewslist extends Admingennewslist {

    /**
     * The parent's onCreate reads node() and editor(), so these two overrides are the whole
     * difference.
     */
    @Override
    String node() { return "breakingnews"; }

    @Override
    Class<?> editor() { return UpdateBreakingnews.class; }
}
