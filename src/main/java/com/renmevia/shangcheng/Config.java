package com.renmevia.shangcheng;

public class Config {
    // customer service phone
    public static final String csPhone = "4008001234";
}
