package org.valvolia;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public class PwdCommand extends FtpNamedCommand implements Runnable {
  public PwdCommand(FtpSession paramFtpSession) {
    super(paramFtpSession, PwdCommand.class.toString());
  }
  
  @Override
  public void run() {
    logger.log(Log.DEBUG, "PWD executing");
    try {
      String dirPath;
      File file = session.getWorkingDir();
      // Without a working dir, the session is reported at the root.
      if (file != null) {
        dirPath = file.getCanonicalPath();
      } else {
        dirPath = FtpRoot.getRootDir().getCanonicalPath();
      } 
      // Path as seen by the client, relative to the root directory
      String path = dirPath.substring(FtpRoot.getRootDir().getCanonicalPath().length());
      // At the root itself the substring is empty, so it is reported as "/".
      if (path.length() == 0)
        path = "/"; 
      session.writeString("257 \"" + path + "\"\r\n");
    } catch (IOException iOException) {
      logger.log(Log.ERROR, "PWD canonicalize");
      session.closeSocket();
    } 
    logger.log(Log.DEBUG, "PWD complete");
  }
}
