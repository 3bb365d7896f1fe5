// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.events;

/** A change made in a mode's viewer: its type ("setting" or "action"), property and value. */
public class ViewerEvent extends java.util.EventObject {
    private final String type;
    private final String property;
    private final Object value;

    public ViewerEvent(Object source, String type, String property, Object value) {
        super(source);
        this.type = type;
        this.property = property;
        this.value = value;
    }

    public String getType() { return type; }
    public String getProperty() { return property; }
    public Object getValue() { return value; }
}
