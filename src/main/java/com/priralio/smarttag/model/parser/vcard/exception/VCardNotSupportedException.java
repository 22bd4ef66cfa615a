/*
 * Extends VCardException and is the parent of both the agent and nested exceptions, so one catch
 * covers all three.
 */
package com.priralio.smarttag.model.parser.vcard.exception;

public class VCardNotSupportedException extends VCardException{
    public VCardNotSupportedException() {
        super();
    }

    public VCardNotSupportedException(final String message) {
        super(message);
    }

}
