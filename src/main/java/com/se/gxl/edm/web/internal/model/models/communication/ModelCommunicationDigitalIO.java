/*
 * Carries one digital input/output setting as public fields. These are its mode, a pulse weight, a
 * meaning for each of the true and false states, and custom units. Every field stays null until it
 * is set.
 */
package com.se.gxl.edm.web.internal.model.models.communication;

public class ModelCommunicationDigitalIO {
    public String mode;
    /**
     * This is a boxed Integer, so it may be null, and the text output then shows "null".
     */
    public Integer pulseWeight;
    public String meaningWhenTrue;
    public String meaningWhenFalse;
    public String pdmShortNameId;

    public String customUnit;
    public String customDerivedUnit;

    @Override
    public String toString() {
        // The text is prefixed ForumDeviceDigitalIO rather than the class name, so log searches
        // must use that prefix.
        final StringBuilder sb = new StringBuilder( "ForumDeviceDigitalIO{" );
        sb.append( "mode='" ).append( mode ).append( '\'' );
        sb.append( ", pulseWeight=" ).append( pulseWeight );
        sb.append( ", meaningWhenTrue='" ).append( meaningWhenTrue ).append( '\'' );
        sb.append( ", meaningWhenFalse='" ).append( meaningWhenFalse ).append( '\'' );
        sb.append( ", pdmShortNameId='" ).append( pdmShortNameId ).append( '\'' );
        sb.append( ", customUnit='" ).append( customUnit ).append( '\'' );
        sb.append( ", customDerivedUnit='" ).append( customDerivedUnit ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}
