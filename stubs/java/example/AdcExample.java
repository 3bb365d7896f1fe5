// The example start: it does the PCG host's part for one ADC1, with the stand-in host in stubs/.
package example;

import com.microchip.mplab.modules.pcg.core.Module;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import garlatix.Adc1012v4DefaultMode;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

/** Opens ADC1 in the "Read analog channels" mode and takes typed commands, as the host would. */
public class AdcExample {
    public final PCGManager manager;
    public final Module module;
    public final Adc1012v4DefaultMode mode;
    /** The error text that reloading a saved configuration returned, or null. */
    public final String reloadError;

    /** Opens ADC1, from a saved configuration where one is given, as the host opens a project. */
    public AdcExample(ReloadModuleData saved) {
        ModuleData data = ModuleData.read("ADC1");
        manager = PCGManager.start(data.getPins(), 16000000f);
        module = new Module("ADC1", data);
        mode = new Adc1012v4DefaultMode(module);
        // Reloading runs before enableMode and additionalActions, so those calls see the restored
        // configuration; with no saved data it is skipped and reloadError stays null.
        reloadError = saved == null ? null : mode.reloadConfiguration(saved);
        mode.enableMode();
        mode.additionalActions();
    }

    /** Runs one typed command and answers with what it printed, the host's state last. */
    public String run(String line) {
        // The line is split into at most two parts, the command word and the rest: "generate out
        // dir" gives the argument "out dir" whole. An empty line gives one empty word, which falls
        // to the default and prints the command list.
        String[] words = line.trim().split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        StringBuilder out = new StringBuilder();
        switch (words[0]) {
            // A null from requestPin is reported as refused, and the mode is not told; otherwise
            // the mode learns of the granted pin through pinAllocated.
            case "pin" -> {
                Pin pin = manager.requestPin(argument, module);
                if (pin == null)
                    out.append("refused: ").append(argument).append(" is unknown or taken\n");
                else
                    mode.pinAllocated(pin);
            }
            case "unpin" -> {
                // Only a pin this module holds under that function name is found.
                Pin pin = allocated(argument);
                if (pin == null) {
                    out.append("refused: ").append(argument).append(" is not allocated\n");
                } else {
                    // The mode is told first, while the pin still carries this module, and only
                    // then does the manager release it.
                    mode.pinDeallocated(pin);
                    manager.releasePin(pin);
                }
            }
            // A missing or non-numeric argument makes parseFloat throw a NumberFormatException,
            // which is not caught here. It leaves run, and main gets it through invokeAndWait as
            // an InvocationTargetException, which ends main.
            case "clock" -> manager.setClockFrequency(Float.parseFloat(argument));
            case "generate" -> {
                for (File file : manager.generate(new File(argument)))
                    out.append("wrote ").append(file).append('\n');
            }
            case "save" -> {
                try {
                    // A failed write is reported in the answer rather than thrown, so the command
                    // loop goes on.
                    mode.getSaveConfiguration().write(Path.of(argument));
                    out.append("saved ").append(argument).append('\n');
                } catch (IOException e) {
                    out.append("save failed: ").append(e).append('\n');
                }
            }
            case "quit" -> {
                // The loop in main ends only on the bare word "quit", after this has run.
                mode.cleanUp();
                out.append(module.getModuleName()).append(" removed\n");
            }
            default -> out.append("commands: pin F, unpin F, clock HZ, generate DIR, save FILE, quit\n");
        }
        // Every command, even a refused or unknown one, is answered with the state after it.
        return out.append(state()).toString();
    }

    /**
     * The module is compared by identity, and null comes back when this module holds no pin for
     * the function.
     */
    private Pin allocated(String function) {
        for (Pin pin : manager.getPins())
            if (pin.getModule() == module && function.equals(pin.getNameInUsingModule()))
                return pin;
        return null;
    }

    /** The alerts, allocated pins, requested modules, interrupt sources and the generate list. */
    public String state() {
        StringBuilder out = new StringBuilder();
        mode.getAlerts().forEach((id, message) -> out.append("alert ").append(id).append(": ").append(message).append('\n'));
        // Pins held by any module are listed, not only ADC1's; free pins are skipped.
        for (Pin pin : manager.getPins())
            if (pin.getModule() != null)
                out.append("pin ").append(pin.getName()).append(' ').append(pin.getNameInUsingModule()).append(" \"")
                        .append(pin.getCustomName()).append("\" ").append(pin.isDigital() ? "digital " : "analog ")
                        .append(pin.getDirection() == Pin.INPUT ? "input" : "output").append('\n');
        out.append("requested modules: ").append(mode.getRequestedModules()).append('\n');
        out.append("interrupts: ").append(manager.getInterruptSources(module.getModuleName())).append('\n');
        // The answer is yes only while the generate list holds this very mode object.
        out.append(module.getModuleName()).append(" in the generate list: ")
                .append(manager.getGenerateList().contains(mode) ? "yes" : "no").append('\n');
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        // An optional first argument names a saved configuration to reload.
        ReloadModuleData saved = args.length > 0 ? ReloadModuleData.read(Path.of(args[0])) : null;
        // The reference carries the example out of the lambda, since a captured local must be
        // effectively final.
        AtomicReference<AdcExample> example = new AtomicReference<>();
        // Building, the viewer and each later command at 278 all run on the event dispatch thread,
        // and invokeAndWait blocks main until each is done.
        SwingUtilities.invokeAndWait(() -> {
            example.set(new AdcExample(saved));
            if (example.get().reloadError != null)
                System.out.println("reload: " + example.get().reloadError);
            if (GraphicsEnvironment.isHeadless()) {
                System.out.println("no display: the viewer is not shown");
            } else {
                JFrame frame = new JFrame(example.get().mode.getModeName() + " - " + example.get().module.getModuleName());
                // Closing the window does not end the program; only quit or the end of input
                // reaches the exit below.
                frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                frame.add(example.get().mode.getViewer());
                frame.pack();
                frame.setVisible(true);
            }
            System.out.print(example.get().state());
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The line is copied into an effectively final local for the lambda.
            String command = line;
            SwingUtilities.invokeAndWait(() -> System.out.print(example.get().run(command)));
            if (command.trim().equals("quit"))
                break;
        }
        // Exiting is needed because a shown frame keeps the event dispatch thread, and so the
        // program, alive.
        System.exit(0);
    }
}
