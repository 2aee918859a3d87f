package com.ixlafen.android.dealchaat.models;

/**
 * The result of a like or dislike vote; its callers read nothing from it.
 */
public class LikeDislike {
}
