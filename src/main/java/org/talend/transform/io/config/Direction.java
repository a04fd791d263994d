/*
 * Two constants, INPUT and OUTPUT, with no fields or methods.
 */
package org.talend.transform.io.config;

public enum Direction {
    INPUT,OUTPUT
}
