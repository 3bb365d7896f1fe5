// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A named set of register settings: each setting holds an option name or a number. */
public class Initializer {
    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, String> options = new LinkedHashMap<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name) { this.name = name; }

    /** Adds a register's settings, each at its default. */
    public void add(Register register) {
        registers.add(register);
        for (Setting setting : register.getSettings())
            options.put(setting.getName(), setting.getDefault());
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public Map<String, String> getOptions() { return options; }
    public Map<String, String> getAdditionalSettings() { return additionalSettings; }

    public String getOption(String settingName) { return options.get(settingName); }

    /** A setting that none of the initializer's registers has is left out. */
    public void setOption(String settingName, String option) {
        if (options.containsKey(settingName))
            options.put(settingName, option);
    }

    /** The stand-in names each setting by its alias. */
    public String getOptionByAlias(String alias) { return getOption(alias); }
    public void setOptionByAlias(String alias, String option) { setOption(alias, option); }

    /** Each register's value: every setting's option value, or the number it holds, at its bits. */
    public Map<String, String> getRegisterValues() {
        Map<String, String> values = new LinkedHashMap<>();
        for (Register register : registers) {
            int value = 0;
            for (Setting setting : register.getSettings()) {
                String held = options.get(setting.getName());
                Option option = setting.getOption(held);
                int bits = option != null ? option.getValue() : Integer.parseInt(held);
                value |= (bits & ((1 << setting.getWidth()) - 1)) << setting.getBit();
            }
            values.put(register.getName(), String.format("0x%04X", value));
        }
        return values;
    }

    public void setAdditionalSetting(String name, String value) { additionalSettings.put(name, value); }

    /** The base name where no initializer has it, else the base name with the first free number. */
    public static String getInitializerUniqueName(String baseName, ArrayList<Initializer> initializers) {
        String candidate = baseName;
        for (int n = 1; taken(candidate, initializers); n++)
            candidate = baseName + n;
        return candidate;
    }

    private static boolean taken(String name, List<Initializer> initializers) {
        return initializers.stream().anyMatch(i -> i.getName().equals(name));
    }
}
