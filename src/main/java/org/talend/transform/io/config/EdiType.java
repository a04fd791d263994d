package org.talend.transform.io.config;

/**
 * Enum identifying the type of EDI representation.
 * 
 *
 */
public enum EdiType {
	
	X12,
	/**
	 * The getter resolves stored names with valueOf, so renaming a constant breaks stored configs.
	 */
	EDIFACT

}
