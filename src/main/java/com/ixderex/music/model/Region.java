package com.ixderex.music.model;

/**
 * Region codes; each constant's ordinal changes if entries are reordered.
 */
public enum Region {
    INT,
    MAN,
    TW,       //Taiwan
    HK,       //hongkong
    US,
    OTHER,
    KR,      //Korea
    JP,      //Japan
    SG,      //Singapore
    MY       //Malaysia
}
