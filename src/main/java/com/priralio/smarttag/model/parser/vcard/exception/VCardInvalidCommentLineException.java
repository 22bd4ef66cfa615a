/*
 * Sits under VCardInvalidLineException, so a catch for invalid lines or for VCardException also
 * catches this one.
 */
package com.priralio.smarttag.model.parser.vcard.exception;

public class VCardInvalidCommentLineException extends VCardInvalidLineException {
    public VCardInvalidCommentLineException(){
        super();
    }

    public VCardInvalidCommentLineException(final String message){
        super(message);
    }
}
