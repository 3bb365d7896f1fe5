// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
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

    /**
     * Writes the configuration in the stand-in's plain form, a line an item: each initializer with
     * its comment, options and additional settings, then the other settings and the used pins.
     */
    public void write(Path file) throws IOException {
        StringBuilder out = new StringBuilder();
        for (Initializer initializer : initializers) {
            out.append("initializer ").append(initializer.getName()).append("\ncomment ").append(initializer.getComment()).append('\n');
            initializer.getOptions().forEach((name, option) -> line(out, "option", name, option));
            initializer.getAdditionalSettings().forEach((name, value) -> line(out, "additional", name, value));
        }
        settings.forEach((name, value) -> line(out, "setting", name, value));
        for (Pin pin : usedPins)
            line(out, "pin", pin.getNameInUsingModule(), pin.getCustomName());
        Files.writeString(file, out);
    }

    private static void line(StringBuilder out, String kind, String name, String value) {
        out.append(kind).append(' ').append(name).append(' ').append(value).append('\n');
    }
}
