/*
 * Stores capability and delegate-capability values and reads each back by slot ID.
 */
package com.bravelin.rcsservice.interfaces.database;

public interface IRegistrationInfoTable extends IImsDbTable {
  void syncRegistrationCapability(long capability, long delegateCapability);

  long getCapability(int slotId);

  long getDelegateCapability(int slotId);
}
