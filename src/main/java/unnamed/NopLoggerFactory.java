/*
 * SLF4J logger factory that returns the shared NOPLogger, which discards all output, for every
 * name.
 */
package unnamed;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.helpers.NOPLogger;

public class NopLoggerFactory implements ILoggerFactory {

  //region Interface Implementations
  @Override
  public Logger getLogger(String name) {
    return NOPLogger.NOP_LOGGER;
  }
  //endregion
}
