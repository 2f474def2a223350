package com.brarono.acidrefluxhelper.model;

import java.io.Serializable;

/**
 * One charted value spanning startMillis to endMillis. Both constructors leave the other public
 * fields at their defaults.
 */
public class ChartEntry implements Serializable {
    public long startMillis;
    public long endMillis;
    public float weight;
    public String label;
    public String key;
    public String detail;
    public String extra;


    public ChartEntry(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public ChartEntry() {
    }
}
