package oracle.adf.model.dvt.util.transform;

/**
 * Thrown when data cannot be transformed into the shape a projection asks for.
 */
public class TransformException extends Exception
{
  private static final long serialVersionUID = 1L;

  public TransformException(String msg)
  {
    super(msg);
  }
}
