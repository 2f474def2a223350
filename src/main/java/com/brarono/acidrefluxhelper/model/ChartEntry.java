package com.brarono.acidrefluxhelper.model;

import java.io.Serializable;

/**
 * One charted value: a food's good and bad vote counts and the bar weight built from them. Both
 * constructors leave the other public fields at their defaults.
 */
public class ChartEntry implements Serializable {
    public long goodVotes;
    public long badVotes;
    public float weight;
    public String label;
    public String key;
    public String detail;
    public String extra;


    public ChartEntry(long goodVotes, long badVotes) {
        this.goodVotes = goodVotes;
        this.badVotes = badVotes;
    }

    public ChartEntry() {
    }
}
