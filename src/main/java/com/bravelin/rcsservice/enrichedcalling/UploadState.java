/*
 * Upload states with integer codes: INIT is 0, UPLOADING is 1.
 */
package com.bravelin.rcsservice.enrichedcalling;

public enum UploadState {
    INIT(0),        //Init
    UPLOADING(1);   //Uploading in progress

    private final int value;

    private UploadState(int value){
        this.value = value;
    }
}
