package com.bravelin.rcsservice.datamodels.types.gsma;

/**
 * Abstract RCS service API
 */
public class RcsService {
}
