/*
 * Declares an empty interface that adds no methods or constants.
 */
package com.meldevo.datamodel;

public interface IUserInformation {
}
