// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a mode hands the host to save: its initializers, other settings and used pins. */
public class SaveConfigurationData {
    private final List<Initializer> initializers;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final List<Pin> usedPins = new ArrayList<>();

    public SaveConfigurationData(List<Initializer> initializers) { this.initializers = initializers; }

    public void addSetting(String name, String value) { settings.put(name, value); }

    /** The flag is not used by the stand-in. */
    public void addUsedPin(Pin pin, boolean flag) { usedPins.add(pin); }
}
