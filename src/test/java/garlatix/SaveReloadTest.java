/*
 * Saves a configuration edited through the viewer, reloads it into a new example built from
 * ReloadModuleData, and checks that initializers, options, the interrupt, the pin channels and
 * their names come back. The second test edits the saved text to name an unknown pin, and checks
 * that the reload keeps the known pin and leaves the interrupt off.
 */
package garlatix;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import example.AdcExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A configuration saved through the stand-in host and reloaded into a fresh mode. */
class SaveReloadTest {
    @TempDir
    Path folder;

    private static Adc1012v4DefaultModeViewer viewer(AdcExample example) {
        return (Adc1012v4DefaultModeViewer) example.mode.getViewer();
    }

    private static ADCDefaultModel model(AdcExample example) {
        return (ADCDefaultModel) example.mode.getDataModel();
    }

    @Test
    void reloadsInitializersInterruptAndChannels() throws Exception {
        AdcExample first = new AdcExample(null);
        first.run("pin AN3");
        first.run("pin AN5");
        // Pin channels are appended after the internal sources, so the last row is AN5, renamed
        // here to Battery.
        viewer(first).table.setValueAt("Battery", model(first).getChannels().size() - 1, 0);
        viewer(first).lists.get("SSRC").setSelectedItem("TMR3 match");
        viewer(first).numbers.get("ADCS").setValue(3);
        // The new initializer becomes selected, so the comment set below lands on it.
        viewer(first).addButton.doClick();
        viewer(first).initializerComment.setText("second one");
        viewer(first).initializerComment.postActionEvent();
        viewer(first).interrupt.doClick();
        Path file = folder.resolve("cfg.txt");
        first.run("save " + file);
        // The first example is torn down before the second one loads the file.
        first.run("quit");

        AdcExample second = new AdcExample(ReloadModuleData.read(file));
        assertNull(second.reloadError);
        List<Initializer> initializers = model(second).getInitializers();
        assertEquals(List.of("Initialize", "InitializerNew"), initializers.stream().map(Initializer::getName).toList());
        assertEquals("TMR3 match", initializers.get(0).getOption("SSRC"));
        assertEquals("3", initializers.get(0).getOption("ADCS"));
        assertEquals("second one", initializers.get(1).getComment());
        // Settings made before the add are not copied into the new initializer, whose ADCS stays
        // 0.
        assertEquals("0", initializers.get(1).getOption("ADCS"));
        assertTrue(viewer(second).interrupt.isSelected());
        String state = second.state();
        assertTrue(state.contains("pin RB3 AN3 \"AN3_Channel\" analog input"));
        assertTrue(state.contains("pin RB5 AN5 \"Battery\" analog input"));
        assertTrue(state.contains("interrupts: {ADI=Conversion Finished}"));
        assertFalse(state.contains("alert 0"));
        // The custom name is checked through the table as well as through the pin state.
        assertEquals("Battery", viewer(second).table.getValueAt(model(second).getChannels().size() - 1, 0));
    }

    @Test
    void reloadLeavesTheInterruptOffAndAnUnknownPinOut() throws Exception {
        AdcExample first = new AdcExample(null);
        first.run("pin AN3");
        first.run("pin AN5");
        Path file = folder.resolve("cfg.txt");
        first.run("save " + file);
        // Replacing the saved AN5 entry with AN99 puts a pin that the example does not know into
        // the file.
        Files.writeString(file, Files.readString(file).replace("pin AN5 ", "pin AN99 "));

        AdcExample second = new AdcExample(ReloadModuleData.read(file));
        // The interrupt was never turned on in the first example, so it stays off after the
        // reload.
        assertFalse(model(second).getUseInterrupt());
        assertFalse(viewer(second).interrupt.isSelected());
        // Only AN3 comes back as a channel; the unknown pin is left out.
        assertEquals(1, model(second).getNumberOfChannels());
        assertTrue(second.state().contains("pin RB3 AN3 \"AN3_Channel\" analog input"));
    }
}
