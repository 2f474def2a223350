package com.brarono.acidrefluxhelper.util;

public class TitledItem implements f.a.a.h.f_2 {

    private String title;

    /**
     * The title is kept exactly as given, null included, and never changes afterwards.
     */
    public TitledItem(String title){
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }
}
