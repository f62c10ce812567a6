package com.bravelin.rcsservice.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only marker, discarded at compile time and never visible at runtime.
 */
@Retention(RetentionPolicy.SOURCE)

public @interface SLogger$LogPriorityConstant {}
