/*
 * Declares one hook that takes a raw phone value with its type, label and mobile hint, and returns
 * a String.
 */
package com.priralio.smarttag.model.parser.vcard;

public interface VCardPhoneNumberTranslationCallback {
    String onValueReceived(
            final String rawValue, final int type, final String label, final boolean isProbablyMobile);
}
