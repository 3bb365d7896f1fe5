// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.events;

/** A change of another module; the stand-in host sends none. */
public class ModuleEvent extends java.util.EventObject {
    public ModuleEvent(Object source) { super(source); }
}
