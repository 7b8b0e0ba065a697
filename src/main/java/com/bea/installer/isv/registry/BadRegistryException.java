/*
 * Registry exception with the fixed message "No Registry match found" that carries two arrays of
 * property sets, the items found and the items not found, which the accessors return as given.
 */
package com.bea.installer.isv.registry;

import java.util.Properties;

public final class BadRegistryException extends RegistryException {

    private Properties[] itemsFound_;

    private Properties[] itemsNotFound_;

    public BadRegistryException(Properties[] itemsFound,
            Properties[] itemsNotFound) {
        super("No Registry match found");

        itemsFound_ = itemsFound;
        itemsNotFound_ = itemsNotFound;
    }

    public Properties[] itemsFound() {
        return itemsFound_;
    }

    public Properties[] itemsNotFound() {
        return itemsNotFound_;
    }
}
