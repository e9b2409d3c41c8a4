/* Stand-in for the logging library's ADFLogger: only the members this project calls, written
   over java.util.logging. */
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger that writes through java.util.logging.
 */
public class ADFLogger
{
  protected ADFLogger(Logger logger)
  {
    m_logger = logger;
  }

  public static ADFLogger createADFLogger(String name)
  {
    return new ADFLogger(Logger.getLogger(name));
  }

  public static ADFLogger createADFLogger(Class clazz)
  {
    return createADFLogger(clazz.getName());
  }

  public void fine(String srcClass, String srcMethod, String msg)
  {
    m_logger.logp(Level.FINE, srcClass, srcMethod, msg);
  }

  public void finer(String srcClass, String srcMethod, String msg)
  {
    m_logger.logp(Level.FINER, srcClass, srcMethod, msg);
  }

  public void warning(String msg)
  {
    m_logger.warning(msg);
  }

  public void severe(String msg)
  {
    m_logger.severe(msg);
  }

  public void severe(String msg, Throwable t)
  {
    m_logger.log(Level.SEVERE, msg, t);
  }

  public void entering(String srcClass, String srcMethod)
  {
    m_logger.entering(srcClass, srcMethod);
  }

  public void entering(String srcClass, String srcMethod, Object param)
  {
    m_logger.entering(srcClass, srcMethod, param);
  }

  public void exiting(String srcClass, String srcMethod)
  {
    m_logger.exiting(srcClass, srcMethod);
  }

  public void exiting(String srcClass, String srcMethod, Object result)
  {
    m_logger.exiting(srcClass, srcMethod, result);
  }

  protected Logger m_logger;
}
