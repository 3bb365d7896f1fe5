/*
 * Runs the ADC mode's user-facing jobs end to end. Each test gets a fresh example with no reload
 * data, drives the viewer's package-private controls as a user would or sends text commands
 * through example.run, and then checks the selected initializer's options, the data model and the
 * state text returned by run and state. JUnit creates a new instance per test method, so the three
 * fields never carry state from one test into the next.
 */
package garlatix;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import example.AdcExample;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The mode's jobs, run as the example joins the mode, its viewer and the stand-in host. */
class Adc1012v4DefaultModeTest {
    private final AdcExample example = new AdcExample(null);
    private final ADCDefaultModel model = (ADCDefaultModel) example.mode.getDataModel();
    private final Adc1012v4DefaultModeViewer viewer = (Adc1012v4DefaultModeViewer) example.mode.getViewer();

    /**
     * Read on each call, since adding or removing initializers moves the selection.
     */
    private Initializer initializer() { return model.getSelectedInitializer(); }

    /**
     * Rows shift as pins are added, so tests find a row by its displayed name; an unknown name
     * fails the test with that name as the message.
     */
    private int row(String channelName) {
        for (int row = 0; row < model.getChannels().size(); row++)
            if (model.getChannels().get(row).getCustomName().equals(channelName))
                return row;
        throw new AssertionError(channelName);
    }

    @Test
    void openingTheModuleBuildsInternalChannelsAndTheInitializer() {
        // Six rows but zero ANx channels: only internal sources exist before any pin is picked,
        // and getNumberOfChannels counts pin channels only.
        assertEquals(6, model.getChannels().size());
        assertEquals("Channel VBAT/2", model.getName(0));
        assertEquals(0, model.getNumberOfChannels());
        assertEquals("Initialize", initializer().getName());
        assertTrue(viewer.tad.getText().startsWith("Tad: 6.25E-8 s (minimum Tad 7.5E-7 s)"));
        assertTrue(example.state().contains("ADC needs at least one channel to be selected"));
    }

    @Test
    void pickingAnalogChannelsAddsThemAndClearsTheAlert() {
        example.run("pin AN3");
        String state = example.run("pin AN5");
        assertTrue(state.contains("pin RB3 AN3 \"AN3_Channel\" analog input"));
        assertTrue(state.contains("pin RB5 AN5 \"AN5_Channel\" analog input"));
        assertFalse(state.contains("alert 0"));
        // Select value 5 is printed as "0x5"; a value of 26 would give "0x1A".
        assertEquals("0x5", model.getRegisterSelectValue(row("AN5_Channel")));
        // Removing one of two pins keeps the alert off; only removing the last one brings alert 0
        // back.
        assertFalse(example.run("unpin AN3").contains("alert 0"));
        assertTrue(example.run("unpin AN5").contains("alert 0: ADC needs at least one channel"));
        assertEquals(0, model.getNumberOfChannels());
        assertTrue(example.run("pin AN99").contains("refused: AN99 is unknown or taken"));
    }

    @Test
    void voltageReferencesFollowThePinsAndTheViewer() {
        assertTrue(example.run("pin VREF+").contains("pin RB0 VREF+ \"VREFp\" analog input"));
        assertEquals("VREF+", initializer().getOptionByAlias("PVCFG"));
        // setSelectedItem fires the combo box's action event, so this goes through the viewer's
        // listener like a user choice and releases RB0.
        viewer.lists.get("PVCFG").setSelectedItem("AVDD");
        assertFalse(example.state().contains("RB0"));
        viewer.lists.get("NVCFG0").setSelectedItem("VREF-");
        assertTrue(example.state().contains("pin RB1 VREF- \"VREFn\" analog input"));
        viewer.lists.get("NVCFG0").setSelectedItem("AVSS");
        assertFalse(example.state().contains("RB1"));
    }

    @Test
    void differentialSamplingClaimsAFreePinOnly() {
        example.run("pin AN3");
        // Choosing AN4 as the negative input claims its pin but does not add it to the channel
        // list, so the count stays 1.
        viewer.lists.get("CH0NA").setSelectedItem("AN4");
        assertTrue(example.state().contains("pin RB4 AN4 \"AN4_Channel\" analog input"));
        assertEquals(1, model.getNumberOfChannels());
        assertEquals("Differential sampling against AN4", viewer.differential.getText());

        // AN3 is already a channel, so the choice is refused: an alert is raised and both the
        // option and the combo box go back to AN4.
        viewer.lists.get("CH0NA").setSelectedItem("AN3");
        assertTrue(example.state().contains("alert 1: The selected differential channel is already in use"));
        assertEquals("AN4", initializer().getOptionByAlias("CH0NA"));
        assertEquals("AN4", viewer.lists.get("CH0NA").getSelectedItem());
        assertTrue(example.state().contains("pin RB4 AN4 \"AN4_Channel\" analog input"));
        example.run("pin AN10");
        // Moving the negative input to a free pin releases the pin it had claimed.
        viewer.lists.get("CH0NA").setSelectedItem("AN1");
        assertEquals("AN1", initializer().getOptionByAlias("CH0NA"));
        assertFalse(example.state().contains("RB4"));

        example.run("pin VREF+");
        viewer.lists.get("CH0NA").setSelectedItem("AN0");
        // A negative input that clashes with the pinned reference raises alert 2, which is gone
        // once the reference is unpinned and the channel is picked.
        assertTrue(example.state().contains("alert 2: Please choose the selected differential sampling channel"));
        example.run("unpin VREF+");
        assertFalse(example.run("pin AN0").contains("alert 2"));
        assertEquals(2, model.getNumberOfChannels());
    }

    @Test
    void settingsChangeTheInitializerAndTadFollowsTheClock() {
        // doClick fires the action listener, so each change reaches the initializer as a user edit
        // would.
        viewer.boxes.get("ADON").doClick();
        viewer.boxes.get("MODE12").doClick();
        viewer.lists.get("FORM").setSelectedItem("Fractional");
        // A spinner's setValue raises a change event, sent as the value's text, here "12".
        viewer.numbers.get("SAMC").setValue(12);
        viewer.numbers.get("ADCS").setValue(3);
        assertEquals("enabled", initializer().getOptionByAlias("ADON"));
        assertEquals("enabled", initializer().getOptionByAlias("MODE12"));
        assertEquals("Fractional", initializer().getOptionByAlias("FORM"));
        assertEquals("12", initializer().getOptionByAlias("SAMC"));
        // 2.5E-7 is four times the opening 6.25E-8 and below 7.5E-7, hence the suffix; a Tad equal
        // to the minimum, as with FRC below, carries none.
        assertEquals("Tad: 2.5E-7 s (minimum Tad 7.5E-7 s): below the minimum Tad", viewer.tad.getText());
        example.run("clock 4000000");
        assertEquals("Tad: 1.0E-6 s (minimum Tad 7.5E-7 s)", viewer.tad.getText());
        viewer.lists.get("ADRC").setSelectedItem("FRC");
        assertEquals("Tad: 7.5E-7 s (minimum Tad 7.5E-7 s)", viewer.tad.getText());
    }

    @Test
    void conversionTriggerRequestsItsModuleAndReleasesTheOldOne() {
        // Each trigger choice requests only its own module and releases the one before; the
        // internal counter needs none.
        viewer.lists.get("SSRC").setSelectedItem("TMR3 match");
        assertTrue(example.state().contains("requested modules: [TMR3]"));
        viewer.lists.get("SSRC").setSelectedItem("INT0 edge");
        assertTrue(example.state().contains("requested modules: [EXT_INT]"));
        viewer.lists.get("SSRC").setSelectedItem("Internal counter");
        assertTrue(example.state().contains("requested modules: []"));
        assertEquals("Internal counter", initializer().getOption("SSRC"));
    }

    @Test
    void positiveChannelAndScanningSetTheirBits() {
        example.run("pin AN3");
        // The positive channel list is indexed like the table, so a row index picks the channel,
        // and CH0SA then holds its select value as decimal text.
        viewer.positiveChannel.setSelectedIndex(row("Channel VBG/2"));
        assertEquals("30", initializer().getOptionByAlias("CH0SA"));
        assertEquals("enabled", initializer().getOptionByAlias("VBG2EN"));
        assertEquals("disabled", initializer().getOptionByAlias("VBGEN"));

        // Goes through the viewer's overridden setValueAt, so ticking a row's scan cell sets that
        // row's CSS bit and turns scanning on.
        viewer.table.setValueAt(true, row("AN3_Channel"), 2);
        assertEquals("enabled", initializer().getOptionByAlias("CSS3"));
        assertEquals("enabled", initializer().getOptionByAlias("CSCNA"));
        // Unticking the scanning box is reported, but the box turns itself back on while a row is
        // scanned, so CSCNA stays enabled.
        viewer.scanning.doClick();
        assertEquals("enabled", initializer().getOptionByAlias("CSCNA"), "stays on while a channel is scanned");
        // Unticking the only scanned row clears both its bit and CSCNA; after that the box can be
        // ticked on its own.
        viewer.table.setValueAt(false, row("AN3_Channel"), 2);
        assertEquals("disabled", initializer().getOptionByAlias("CSS3"));
        assertEquals("disabled", initializer().getOptionByAlias("CSCNA"));
        viewer.scanning.doClick();
        assertEquals("enabled", initializer().getOptionByAlias("CSCNA"));

        // JTable.isCellEditable asks the model, which refuses the scan cell of a source that is
        // not scannable.
        assertFalse(viewer.table.isCellEditable(row("Channel VBAT/2"), 2), "VBAT is not scanned");
    }

    @Test
    void interruptBoxAddsAndRemovesTheSource() {
        viewer.interrupt.doClick();
        assertTrue(example.state().contains("interrupts: {ADI=Conversion Finished}"));
        assertTrue(model.getUseInterrupt());
        viewer.interrupt.doClick();
        assertTrue(example.state().contains("interrupts: {}"));
        assertFalse(model.getUseInterrupt());
    }

    @Test
    void initializersAndChannelNamesAreEdited() {
        // Two adds on top of the first initializer give three, and the newest, InitializerNew1,
        // becomes selected.
        viewer.addButton.doClick();
        viewer.addButton.doClick();
        assertEquals("InitializerNew1", initializer().getName());
        assertEquals(3, viewer.initializerList.getItemCount());
        viewer.initializerList.setSelectedIndex(1);
        viewer.initializerName.setText("Fast");
        // postActionEvent fires the field's action listeners as Enter would.
        viewer.initializerName.postActionEvent();
        viewer.initializerComment.setText("fast sampling");
        viewer.initializerComment.postActionEvent();
        assertEquals("Fast", model.getInitializers().get(1).getName());
        assertEquals("fast sampling", model.getInitializers().get(1).getComment());
        assertEquals("Fast", viewer.initializerList.getItemAt(1));
        // Three removes on three initializers leave one, because the model never removes the last
        // one.
        for (int i = 0; i < 3; i++)
            viewer.removeButton.doClick();
        assertEquals(1, model.getInitializers().size(), "the last initializer stays");

        example.run("pin AN3");
        // A column 0 edit fires channelChanged before the name, so the rename lands on this row's
        // pin.
        viewer.table.setValueAt("Battery", row("AN3_Channel"), 0);
        assertTrue(example.state().contains("pin RB3 AN3 \"Battery\" analog input"));
    }

    @Test
    void removingTheModuleTearsItDown() {
        // The interrupt is turned on first so that teardown can be seen removing it.
        viewer.interrupt.doClick();
        String state = example.run("quit");
        assertNull(example.mode.getViewer());
        assertEquals(0, viewer.getComponentCount());
        assertTrue(state.contains("interrupts: {}"));
        assertTrue(state.contains("ADC1 in the generate list: no"));
        example.run("clock 8000000"); // the mode no longer listens, so it does not reach the torn-down viewer
    }
}
