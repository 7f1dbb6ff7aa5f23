/*
 * Starts the program once for the class and drives MacroCommand with script files given as
 * classpath-style paths. The first test runs the script's execute function through CM.CM.execute
 * and also calls it directly through callMacroDelegate. The second test attaches a log4j appender
 * to the logger named after MacroException, to capture how a script that fails to parse is
 * reported.
 */
package com.ixleria.common.macro.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixleria.workspace.DesignerStart;
import com.ixleria.common.macro.api.MacroCommand;
import com.ixleria.core.application.api.AM;
import com.ixleria.core.command.api.CM;
import com.ixleria.core.mpc.Params;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MacroCommand runs its macro file through the macro manager of the started program.
 */
public class MacroCommandTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    DesignerStart.start("macro-test", null);
  }

  @AfterClass
  public static void stop()
  {
    AM.AM.exit();
  }

  @Test
  public void runsTheFilesExecuteFunctionWithTheParams() throws Exception
  {
    MacroCommand command = new MacroCommand();
    command.setMacroFile("com/ixleria/common/macro/impl/execute.js");
    Params params = new Params(new Object[] { "name", "World" });

    CM.CM.execute(command, params);

    // The assertions expect the script to read name, store "Hello World" under greeting in the
    // same Params, and also return that value.
    assertEquals("Hello World", params.get("greeting"));
    assertEquals("Hello World", command.callMacroDelegate("execute", params));
  }

  @Test
  public void reportsASyntaxError()
  {
    final StringBuffer logged = new StringBuffer();
    // Collects only the rendered message text. Because no formatting is done, requiresLayout
    // returns false.
    AppenderSkeleton appender = new AppenderSkeleton()
    {
      protected void append(LoggingEvent event)
      {
        logged.append(event.getRenderedMessage());
      }
      public void close() {}
      public boolean requiresLayout() { return false; }
    };
    Logger logger = Logger.getLogger("com.ixleria.common.macro.api.MacroException");
    logger.addAppender(appender);
    try
    {
      MacroCommand command = new MacroCommand();
      command.setMacroFile("com/ixleria/common/macro/impl/broken.js");

      // A broken script yields null instead of throwing, and the log should point at the file and
      // line as broken.js#2.
      assertNull(command.callMacroDelegate("execute", new Params(new Object[] { "name", "x" })));
      assertTrue(logged.toString(), logged.indexOf("broken.js#2") >= 0);
    }
    finally
    {
      // Detaches the appender even when an assertion fails, so it does not stay on the shared
      // logger.
      logger.removeAppender(appender);
    }
  }
}
