/*
 * Holds one lowercase key string per video category as public static fields, each value spelled
 * the same as its own field name, so other code can name a category without repeating the literal.
 */
package com.dratero.videobox.ui.fragment;

/**
 * categories names
 */
public class CategoryNames {

    public static String featured = "featured";

    public static String music = "music";
    public static String funny = "funny";
    public static String movie = "movie";
    public static String entertainment = "entertainment";


    public static String gaming = "gaming";
    public static String animals = "animals";
    public static String technology = "technology";
    public static String travel = "travel";
    public static String sports = "sports";
    public static String life = "life";
    public static String vlogs = "vlogs";

}
