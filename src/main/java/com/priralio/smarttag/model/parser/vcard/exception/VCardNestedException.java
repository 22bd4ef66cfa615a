/*
 * Sits beside VCardAgentNotSupportedException under VCardNotSupportedException, so one catch for
 * the parent covers both types.
 */
package com.priralio.smarttag.model.parser.vcard.exception;

public class VCardNestedException extends VCardNotSupportedException {
    public VCardNestedException() {
        super();
    }

    public VCardNestedException(final String message) {
        super(message);
    }
}
