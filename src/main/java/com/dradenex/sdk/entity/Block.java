package com.dradenex.sdk.entity;

import lombok.Getter;

/**
 * One image inside an OTA file: its byte range and whether it lies inside the file.
 */
@Getter
public final class Block {
    public boolean isValid;
    public int start;
    public int end;

    public Block(boolean isValid, int start, int end) {
        this.isValid = isValid;
        this.start = start;
        this.end = end;
    }
}
