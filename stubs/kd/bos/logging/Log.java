/* Host stand-in: log: each {} takes the next argument; written to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String message, Object... args) {
        logger.log(Level.INFO, () -> fill(message, args));
    }

    public void error(String message, Object... args) {
        logger.log(Level.SEVERE, () -> fill(message, args));
    }

    private static String fill(String message, Object... args) {
        // Here String.format throws on a % in the message or on more {} than arguments, where
        // {}-style loggers such as SLF4J print such text.
        return String.format(message.replace("{}", "%s"), args);
    }
}
