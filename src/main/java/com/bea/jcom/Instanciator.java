package com.bea.jcom;

/**
 * Creates an object for the given reference string.
 */
public interface Instanciator {
    /**
     * Builds the object for a reference string; failures are reported as AutomationException.
     */
    Object instanciate(String ref) throws AutomationException;
}
