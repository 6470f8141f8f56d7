package org.valvolia;

public class PathCommand extends FtpCommand implements Runnable {
  protected String argument;
  
  public PathCommand(FtpSession paramFtpSession, String paramString) {
    super(paramFtpSession);
    PathCommand.class.toString();
    this.argument = paramString;
  }
  
  @Override
  public void run() {
    // The raw argument is resolved before processing, and the flag passed is always false.
    process(resolveArgument(this.argument), false);
  }
}
