/*
 * Icon source types with integer codes; the code field is package-visible, not private.
 */
package com.bravelin.rcsservice.datamodels.types.session;

public enum IconSourceType{
    NONE(0),
    FILE_INFO(1),
    ICON_URI(2);

    final int value;

    IconSourceType(int value){
        this.value = value;
    }

    public int getInt(){
        return value;
    }

    public static IconSourceType getEnumByInt(int value){
        for(IconSourceType type : IconSourceType.values()){
            if(type.value == value){
                return type;
            }
        }
        // Unmatched codes fall back to NONE, so for example 9 reads as no icon source.
        return NONE;
    }
}
