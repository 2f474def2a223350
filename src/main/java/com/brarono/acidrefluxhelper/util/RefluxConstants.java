/*
 * Holds shared static data: a license key string, the ids of four subscription products, and three
 * label lists for conditions, symptoms and triggers.
 */
package com.brarono.acidrefluxhelper.util;

public class RefluxConstants {
    /**
     * Unlike the arrays below, this field is not final, so it can be reassigned at runtime.
     */
    public static String publicKey = "YOUR_BASE64_LICENSE_KEY";

    //defines all possible subscription products
    public static final String[] subscriptionSkus = {
            "reflux_sub_monthly",
            "reflux_sub_3month",
            "reflux_sub_6month",
            "reflux_sub_year"
    };

    /**
     * The trailing comma before the closing brace is legal Java and adds no element, so this array
     * has nine entries.
     */
    public static final String[] conditions = new String[] {
            "Hiatal hernia",
            "Pregnancy",
            "Scleroderma",
            "Type 1 diabetes",
            "Type 2 diabetes",
            "Gestational diabetes",
            "Barrett's esophageal",
            "Esophageal cancer",
            "Stomach ulcer",
    };

    public static final String[] symptoms = new String[]{
            "difficulty swallowing",
            "sore throat",
            "regurgitation",
            "sour taste",
            "heartburn",
            "dyspepsia",
    };

    /**
     * "pregnancy" here differs in case from "Pregnancy" in conditions, so the two are distinct
     * strings.
     */
    public static final String[] triggers = new String[]{
            "smoking",
            "lying on back",
            "pregnancy",
            "abdominal exercises/headstands",
            "pain medication (e.g. aspirin)",
            "muscle relaxants",
            "blood pressure medication",
            "lying on stomach",
    };

}
