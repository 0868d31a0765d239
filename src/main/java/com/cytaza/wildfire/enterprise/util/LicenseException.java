package com.cytaza.wildfire.enterprise.util;

/**
 * Thrown when a license is missing or does not allow the use of the product.
 */
public class LicenseException extends RuntimeException {

    /**
     * Why a license is refused.
     */
    public enum Type {
        /** The license is not valid for this product, or its signature fails. */
        invalid,
        /** No valid license could be loaded. */
        not_found,
        /** The license or its maintenance is expired. */
        expired,
        /** More users are connected than the license allows. */
        too_many_users
    }

    private final Type type;

    /**
     * Creates the exception.
     *
     * @param type why the license is refused.
     */
    public LicenseException(Type type) {
        this.type = type;
    }

    /**
     * Creates the exception with a message.
     *
     * @param type why the license is refused.
     * @param message the message.
     */
    public LicenseException(Type type, String message) {
        super(message);
        this.type = type;
    }

    /**
     * Returns why the license is refused.
     *
     * @return the type.
     */
    public Type getType() {
        return type;
    }
}
