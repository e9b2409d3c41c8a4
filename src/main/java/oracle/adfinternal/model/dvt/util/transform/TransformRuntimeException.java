package oracle.adfinternal.model.dvt.util.transform;

/**
 * Unchecked wrapper for a failure inside a transform, for callers that may not throw the cause.
 */
public class TransformRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public TransformRuntimeException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
