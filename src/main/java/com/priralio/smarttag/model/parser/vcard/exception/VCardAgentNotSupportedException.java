/*
 * A checked exception in the VCardNotSupportedException branch, so a catch for that parent also
 * catches this type.
 */
package com.priralio.smarttag.model.parser.vcard.exception;

public class VCardAgentNotSupportedException extends VCardNotSupportedException {
    public VCardAgentNotSupportedException() {
        super();
    }

    public VCardAgentNotSupportedException(final String message) {
        super(message);
    }

}
