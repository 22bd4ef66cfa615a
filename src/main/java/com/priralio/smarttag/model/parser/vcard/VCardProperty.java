package com.priralio.smarttag.model.parser.vcard;

/**
 * One property of a parsed vCard, handed to VCardInterpreter.onPropertyCreated.
 */
public class VCardProperty {
}
