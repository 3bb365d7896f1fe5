// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.events;

/** A change of the host's settings, such as "clockChanged", sent by the PCGManager. */
public class PCGEvent extends java.util.EventObject {
    private final String eventType;

    public PCGEvent(Object source, String eventType) {
        super(source);
        this.eventType = eventType;
    }

    public String getEventType() { return eventType; }
}
