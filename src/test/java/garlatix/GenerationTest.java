/*
 * Generates the ADC driver into a temporary folder and checks the produced C source and header
 * text. It also checks that generating takes ADC1 off the generate list and that later edits put
 * it back on.
 */
package garlatix;

import example.AdcExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The driver that the stand-in host generates from the mode's templates and data model. */
class GenerationTest {
    /**
     * JUnit gives each test its own empty folder.
     */
    @TempDir
    Path folder;
    private final AdcExample example = new AdcExample(null);
    private final Adc1012v4DefaultModeViewer viewer = (Adc1012v4DefaultModeViewer) example.mode.getViewer();

    /**
     * Each generation must leave ADC1 off the generate list, which is asserted here before the
     * file is read.
     */
    private String generate(String file) throws Exception {
        assertTrue(example.run("generate " + folder).contains("ADC1 in the generate list: no"));
        return Files.readString(folder.resolve(file));
    }

    @Test
    void generatesTheDriverOfEveryInitializerAndChannel() throws Exception {
        example.run("pin AN3");
        example.run("pin AN5");
        viewer.boxes.get("ADON").doClick();
        viewer.numbers.get("ADCS").setValue(3);
        viewer.interrupt.doClick();
        viewer.addButton.doClick();
        String source = generate("adc1.c");
        assertTrue(source.contains("void drv_ADC1_Initialize(void)\n{\n    AD1CON1 = 0x8000;\n    AD1CON2 = 0x0000;\n"
                + "    AD1CON3 = 0x0003;\n"));
        // The second initializer was added after the edits, so it does not carry them.
        assertTrue(source.contains("void drv_ADC1_InitializerNew(void)\n{\n    AD1CON1 = 0x0000;"));
        assertTrue(source.contains("IEC0bits.AD1IE = 1;"));
        assertTrue(source.contains("_ADC1Interrupt(void)"));
        String header = Files.readString(folder.resolve("adc1.h"));
        // The channel enum lists the pin channels in the order they were picked, each with its
        // select value.
        assertTrue(header.contains("    AN3_Channel = 3,\n    AN5_Channel = 5\n} ADC1_CHANNEL;"));
        assertTrue(header.contains("void drv_ADC1_InitializerNew(void);"));
    }

    @Test
    void aChangeAfterGenerationQueuesItAgain() throws Exception {
        viewer.interrupt.doClick();
        generate("adc1.c");
        // Each later edit, here the interrupt, then FORM, then a pin, puts ADC1 back on the
        // generate list.
        viewer.interrupt.doClick();
        assertTrue(example.state().contains("ADC1 in the generate list: yes"));
        assertFalse(generate("adc1.c").contains("Interrupt"));
        viewer.lists.get("FORM").setSelectedItem("Fractional");
        assertTrue(example.state().contains("ADC1 in the generate list: yes"));
        assertTrue(generate("adc1.c").contains("AD1CON1 = 0x0200;"));
        assertTrue(example.run("pin AN3").contains("ADC1 in the generate list: yes"));
    }
}
