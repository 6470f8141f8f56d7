package org.valvolia;

import android.util.Log;

public class QuitCommand extends FtpNamedCommand implements Runnable {
  public QuitCommand(FtpSession paramFtpSession) {
    super(paramFtpSession, QuitCommand.class.toString());
  }
  
  @Override
  public void run() {
    logger.log(Log.DEBUG, "QUITting");
    // The 221 reply is written before the socket closes, so the client can still read it.
    session.writeString("221 Goodbye\r\n");
    session.closeSocket();
  }
}
