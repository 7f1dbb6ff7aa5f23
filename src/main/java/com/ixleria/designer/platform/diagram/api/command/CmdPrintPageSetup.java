/*
 * Menu command labelled "Page Setup..." that hands off to the CmdPrint given at construction; undo
 * only prints a message.
 */
package com.ixleria.designer.platform.diagram.api.command;

public class CmdPrintPageSetup extends Cmd {
   CmdPrint print;

   public CmdPrintPageSetup() {
   }

   public CmdPrintPageSetup(CmdPrint print) {
      super("Page Setup...");
      this.print = print;
   }

   public void doIt() {
      print.doPageSetup();
   }

   public void undoIt() {
      System.out.println("Undo does not make sense for CmdPrintPageSetup");
   }
}
