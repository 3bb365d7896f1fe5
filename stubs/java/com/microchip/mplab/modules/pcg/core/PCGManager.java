// Stand-in for the PCG host API, written from the ADC mode's calls; not the host itself.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.PCGEventListener;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The host's manager of one device: its pins, clock, generate list and interrupt sources. */
public class PCGManager {
    private static PCGManager manager;
    private final List<Pin> pins;
    private final List<PCGEventListener> listeners = new ArrayList<>();
    private final Set<ModuleMode> generateList = new LinkedHashSet<>();
    private final Map<String, Map<String, String>> interruptSources = new LinkedHashMap<>();
    private float clockFrequency;

    private PCGManager(List<Pin> pins, float clockFrequency) {
        this.pins = pins;
        this.clockFrequency = clockFrequency;
    }

    /** Opens a device with these pins; getManager() answers with it from then on. */
    public static PCGManager start(List<Pin> pins, float clockFrequency) {
        manager = new PCGManager(pins, clockFrequency);
        return manager;
    }

    public static PCGManager getManager() { return manager; }

    public void addPCGListener(PCGEventListener listener) { listeners.add(listener); }
    public void removePCGListener(PCGEventListener listener) { listeners.remove(listener); }

    public float getClockFrequency() { return clockFrequency; }

    public void setClockFrequency(float clockFrequency) {
        this.clockFrequency = clockFrequency;
        PCGEvent event = new PCGEvent(this, "clockChanged");
        for (PCGEventListener listener : new ArrayList<>(listeners))
            listener.pcgSettingChanged(event);
    }

    public List<Pin> getPins() { return pins; }

    private Pin findPin(String function) {
        for (Pin pin : pins)
            if (pin.getFunctions().contains(function))
                return pin;
        return null;
    }

    /** Allocates the pin that carries the function to the module; null when it can't be had. */
    public Pin requestPin(String function, Module module) {
        if (!isPinAvailable(function, module))
            return null;
        Pin pin = findPin(function);
        pin.allocate(function, module);
        return pin;
    }

    public void releasePin(Pin pin) { pin.allocate(null, null); }

    public boolean isPinAvailable(String function, Module module) {
        Pin pin = findPin(function);
        return pin != null && pin.getModule() == null;
    }

    /** A function that no pin carries fixed would be one the peripheral pin select maps. */
    public boolean isPPSFunction(String function, Module module) { return findPin(function) == null; }

    public Set<ModuleMode> getGenerateList() { return generateList; }

    /**
     * Renders the C and H templates of every mode in the generate list, filled from its data model,
     * into the folder as the module's name in lower case (adc1.c, adc1.h), then tells each mode
     * whether its generation succeeded. Answers with the files written.
     */
    public List<File> generate(File folder) {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_33);
        configuration.setClassForTemplateLoading(PCGManager.class, "/");
        List<File> written = new ArrayList<>();
        folder.mkdirs();
        for (ModuleMode mode : new ArrayList<>(generateList)) {
            String name = mode.getModuleName().toLowerCase();
            try {
                for (String[] template : new String[][]{{mode.getCTemplate(), ".c"}, {mode.getHTemplate(), ".h"}}) {
                    File file = new File(folder, name + template[1]);
                    try (Writer out = new FileWriter(file)) {
                        configuration.getTemplate(template[0]).process(Map.of("model", mode.getDataModel()), out);
                    }
                    written.add(file);
                }
                mode.codeGenerationSuccessful();
            } catch (IOException | TemplateException e) {
                mode.codeGenerationFailed();
            }
        }
        return written;
    }

    /** The interrupt sources that a module has on, each with its display name. */
    public Map<String, String> getInterruptSources(String moduleName) {
        return interruptSources.computeIfAbsent(moduleName, name -> new LinkedHashMap<>());
    }
}
