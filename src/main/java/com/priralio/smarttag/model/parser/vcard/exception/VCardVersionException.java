/*
 * Extends VCardException directly, apart from the line and not-supported branches, with only
 * message constructors.
 */
package com.priralio.smarttag.model.parser.vcard.exception;

public class VCardVersionException extends VCardException {

    public VCardVersionException(){
        super();
    }

    public VCardVersionException(final String message){
        super(message);
    }
}
