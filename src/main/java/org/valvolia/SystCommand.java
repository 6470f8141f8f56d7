package org.valvolia;

import android.util.Log;

public class SystCommand extends FtpNamedCommand implements Runnable {
  public SystCommand(FtpSession paramFtpSession) {
    super(paramFtpSession, SystCommand.class.toString());
  }

  @Override
  public void run() {
    logger.log(Log.DEBUG, "SYST executing");
    // This reply is fixed and does not depend on the host system.
    session.writeString("215 UNIX Type: L8\r\n");
    logger.log(Log.DEBUG, "SYST finished");
  }
}
