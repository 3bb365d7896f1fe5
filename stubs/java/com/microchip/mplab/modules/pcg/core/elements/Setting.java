// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A bit field of a register: its options, or a number where it has none. */
public class Setting {
    private final String name;
    private final int bit;
    private final int width;
    private final String defaultOption;
    private final Map<String, Option> options = new LinkedHashMap<>();

    public Setting(String name, int bit, int width, String defaultOption) {
        this.name = name;
        this.bit = bit;
        this.width = width;
        this.defaultOption = defaultOption;
    }

    public String getName() { return name; }
    public int getBit() { return bit; }
    public int getWidth() { return width; }
    public String getDefault() { return defaultOption; }
    public void addOption(Option option) { options.put(option.getName(), option); }
    public Iterator<Option> getOptionsIterator() { return options.values().iterator(); }
    public Option getOption(String optionName) { return options.get(optionName); }
}
