/*
 * State that can be saved, reloaded and compared through a checksum supplier.
 */
package com.apptimize;

public interface ReplicatedObject {
	void scheduleSave();

	void onSaved();

	void reload();

	ValueSupplier<Long> stateChecksum();
}
