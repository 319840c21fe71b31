package com.meldevo.datamodel;

/**
 * Validates outlet commands (returned by IOutletSystem.getOutletCommandValidator()).
 */
public interface IOutletCommandValidator {
}
