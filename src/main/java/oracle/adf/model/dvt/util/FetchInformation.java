package oracle.adf.model.dvt.util;

/**
 * A data access that can be told what is about to be fetched.
 */
public interface FetchInformation
{
  void setFetchHint(FetchHint hint);
}
