/*
 * Contract id and title accessors; the setters return the object for chaining.
 */
package ru.seltevo.common.model;

public interface Contractable {
	int getContractId();

	Contractable setContractId(int contractId);

	String getContractTitle();

	Contractable setContractTitle(String contractTitle);
}
