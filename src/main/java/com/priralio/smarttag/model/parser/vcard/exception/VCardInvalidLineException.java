/*
 * Extends VCardException directly and is the parent of VCardInvalidCommentLineException, so
 * catching it covers both types.
 */
package com.priralio.smarttag.model.parser.vcard.exception;

public class VCardInvalidLineException extends VCardException {
    public VCardInvalidLineException(){
        super();
    }

    public VCardInvalidLineException(final String message){
        super(message);
    }
}
