/*
 * Plain constants without numeric codes, each pairing IM or FT with a suffix.
 */
package com.bravelin.rcsservice.datamodels.types.session;

public enum RetryActionXmlType {
    ERROR_IM_TMO,
    ERROR_IM_ATT,
    ERROR_IM_VZW,
    ERROR_IM_DEFAULT,
    ERROR_FT_TMO,
    ERROR_FT_ATT,
    ERROR_FT_VZW,
    ERROR_FT_DEFAULT
}
