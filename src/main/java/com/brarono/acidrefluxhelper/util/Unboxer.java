/*
 * Converts nullable Integer, Long and Boolean values to primitives, using 0, 0 or false for null
 * instead of throwing a NullPointerException on unboxing.
 */
package com.brarono.acidrefluxhelper.util;

public class Unboxer {

    public static int toIntOrZero(Integer i){
        return i != null ? i : 0;
    }

    public static long toLongOrZero(Long l){
        return l != null ? l : 0;
    }

    public static boolean toBooleanOrFalse(Boolean b){
        return b != null ? b : false;
    }

}
