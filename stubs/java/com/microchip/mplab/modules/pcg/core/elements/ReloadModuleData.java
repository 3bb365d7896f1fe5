// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A saved configuration of a mode, as the host hands it back when a project is opened. */
public class ReloadModuleData {
    /** A saved initializer: its name, comment, options and additional settings. */
    public static class ReloadedInitializer {
        private final String name;
        private String comment = "";
        private final Map<String, String> options = new LinkedHashMap<>();
        private final Map<String, String> additionalSettings = new LinkedHashMap<>();

        ReloadedInitializer(String name) { this.name = name; }

        public String getName() { return name; }
        public String getComment() { return comment; }
        public Iterator<String> getSettings() { return options.keySet().iterator(); }
        public String getOption(String settingName) { return options.get(settingName); }
        public Iterator<String> getAdditionalSettings() { return additionalSettings.keySet().iterator(); }
        public String getAdditionalSetting(String name) { return additionalSettings.get(name); }
    }

    /** A saved pin: the function it served and its custom name. */
    public static class ReloadedPin {
        private final String function;
        private final String customName;

        ReloadedPin(String function, String customName) {
            this.function = function;
            this.customName = customName;
        }

        public String getFunction() { return function; }
        public String getCustomName() { return customName; }
    }

    private final List<ReloadedInitializer> initializers = new ArrayList<>();
    private final Map<String, String> otherSettings = new LinkedHashMap<>();
    private final List<ReloadedPin> pins = new ArrayList<>();

    /** Reads a configuration that SaveConfigurationData wrote. */
    public static ReloadModuleData read(Path file) throws IOException {
        ReloadModuleData data = new ReloadModuleData();
        ReloadedInitializer initializer = null;
        for (String line : Files.readAllLines(file)) {
            String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
            int space = rest.indexOf(' ');
            String name = space < 0 ? rest : rest.substring(0, space);
            String value = space < 0 ? "" : rest.substring(space + 1);
            switch (line.split(" ")[0]) {
                case "initializer" -> data.initializers.add(initializer = new ReloadedInitializer(rest));
                case "comment" -> initializer.comment = rest;
                case "option" -> initializer.options.put(name, value);
                case "additional" -> initializer.additionalSettings.put(name, value);
                case "setting" -> data.otherSettings.put(name, value);
                case "pin" -> data.pins.add(new ReloadedPin(name, value));
                default -> { }
            }
        }
        return data;
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() { return initializers.iterator(); }
    public String getOtherSettingOption(String name) { return otherSettings.get(name); }
    public Iterator<ReloadedPin> getReloadedPinsIterator() { return pins.iterator(); }
}
