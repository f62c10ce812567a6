/*
 * Lists the ways capability discovery can run, plus an unspecified value.
 */
package com.bravelin.rcsservice.uce;

public enum CapabilityDiscoveryTech {
  OPTIONS,
  VIA_PRESENCE,
  UNSPECIFIED,
}
