package com.brarono.acidrefluxhelper.model;

/**
 * A community trigger as DosAndDontsActivity reads it from the backend: its key, texts and vote
 * counts.
 */
public class CommunityTrigger {
    public String id;
    public String name;
    public String detail;
    public String suggestion;
    public long upVotes;
    public long downVotes;
}
