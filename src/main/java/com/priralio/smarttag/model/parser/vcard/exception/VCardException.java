/*
 * The root checked exception of the vCard hierarchy; every other exception type here extends it.
 */
package com.priralio.smarttag.model.parser.vcard.exception;

public class VCardException extends Exception {
    public VCardException() {
        super();
    }

    public VCardException(final String message) {
        super(message);
    }
}
