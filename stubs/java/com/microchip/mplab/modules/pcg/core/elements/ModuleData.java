// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.elements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A module's device data, read from the stand-in's plain text form (see stubs/resources/ADC1.txt). */
public class ModuleData {
    /** One value of the data's properties. */
    public static class Property {
        private final String value;
        Property(String value) { this.value = value; }
        public String getValue() { return value; }
    }

    private final Map<String, Property> properties = new LinkedHashMap<>();
    private final Map<String, Register> registersByAlias = new LinkedHashMap<>();
    private final Map<String, Register> registers = new LinkedHashMap<>();
    private final Map<String, Setting> settings = new LinkedHashMap<>();
    private final List<Pin> pins = new ArrayList<>();

    /** Reads the data of a module, such as "ADC1", from the class path. */
    public static ModuleData read(String moduleName) {
        ModuleData data = new ModuleData();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ModuleData.class.getResourceAsStream("/" + moduleName + ".txt"), StandardCharsets.UTF_8))) {
            Setting setting = null;
            for (String line; (line = in.readLine()) != null; ) {
                String t = line.trim();
                String[] w = t.split(" +", 6);
                switch (w[0]) {
                    case "property" -> data.properties.put(w[1] + "." + w[2], new Property(w[3]));
                    case "register" -> {
                        Register register = new Register(w[2]);
                        data.registersByAlias.put(w[1], register);
                        data.registers.put(w[2], register);
                    }
                    case "setting" -> {
                        setting = new Setting(w[2], Integer.parseInt(w[3]), Integer.parseInt(w[4]), w[5]);
                        data.registers.get(w[1]).getSettings().add(setting);
                        data.settings.put(w[2], setting);
                    }
                    case "option" -> {
                        int space = t.lastIndexOf(' ');
                        setting.addOption(new Option(t.substring(7, space), Integer.parseInt(t.substring(space + 1))));
                    }
                    case "pin" -> {
                        String[] words = t.split(" +");
                        List<String> functions = new ArrayList<>(List.of(words).subList(2, words.length));
                        data.pins.add(new Pin(w[1], functions.remove("wpu"), functions));
                    }
                    default -> { }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Setting s : data.settings.values())
            if (s.getWidth() == 1 && !s.getOptionsIterator().hasNext()) {
                s.addOption(new Option("disabled", 0));
                s.addOption(new Option("enabled", 1));
            }
        return data;
    }

    public Property getProperty(String group, String name) { return properties.get(group + "." + name); }
    public Setting getSetting(String name) { return settings.get(name); }
    /** The stand-in names each setting by its alias. */
    public Setting getSettingByAlias(String alias) { return settings.get(alias); }
    public Register getRegisterByAlias(String alias) { return registersByAlias.get(alias); }
    public boolean containsRegisterByAlias(String alias) { return registersByAlias.containsKey(alias); }
    public List<Pin> getPins() { return pins; }
}
