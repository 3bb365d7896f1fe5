// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

/** A register of the module, known to the mode by its alias, with its settings. */
public class Register {
    private final String name;
    private final List<Setting> settings = new ArrayList<>();

    public Register(String name) { this.name = name; }

    public String getName() { return name; }
    public List<Setting> getSettings() { return settings; }

    /** What an initializer takes to hold this register's settings: the register itself here. */
    public Register getRegisterInterface() { return this; }
}
