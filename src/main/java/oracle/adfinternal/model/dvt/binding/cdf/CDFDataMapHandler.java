package oracle.adfinternal.model.dvt.binding.cdf;

import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.model.dvt.binding.common.CommonDataMapHandler;
import oracle.jbo.mom.xml.DefElement;

/**
 * This class handles the processing of CDF data maps and builds the
 * CDFDefinitionState for them.
 */
public class CDFDataMapHandler
  extends CommonDataMapHandler
{
  /** Logger.
   */
  private static ADFLogger m_logger =
    ADFLogger.createADFLogger(CDFDataMapHandler.class);


  // -------------------  public static members

  /** Returns the CDFDefinitionState for the DataMap specified by "strDataMap"
   * @param bindingElement The binding definition element
   * @param strDataMap Name of the DataMap (i.e. cubeDataMap, ...)
   * @param rowEdge Name of the row edge (i.e. "rowEdge")
   * @param colEdge Name of the column edge (i.e. "columnEdge")
   * @param gauge boolean for enabling gauges or not
   * @return CDFDefinitionState object that holds information for gauges, colEdge and rowEdge
   */
  static public CDFDefinitionState getDefinitionState
    ( DefElement bindingElement
    , String     strDataMap
    , String     rowEdge
    , String     colEdge
    , boolean    gauge )
  {
    m_logger.entering
      ( CDFDataMapHandler.class.getName(), "getDefinitionState" );

    // The binding has no child with this name, so the caller gets null rather than a partly built
    // state.
    DefElement dataMap = bindingElement.findChildElement( strDataMap );
    if( null == dataMap )
    {
      return null;
    }
    DefElement columns = dataMap.findChildElement( colEdge );
    DefElement rows = dataMap.findChildElement( rowEdge );
    // One edge is enough to build a state. Null is returned only when both edges are absent.
    if( columns == null && rows == null )
    {
      return null;
    }

    String cdf = _resolveAttribute( dataMap, "isCDFQuery");
    // Only the exact text "true" selects the CDF path. Any other value, or a missing attribute,
    // falls through to the null return.
    if( Boolean.valueOf( true ).toString().equals( cdf ) )
    {
      m_logger.finer
        ( CDFDataMapHandler.class.getName()
        , "getDefinitionState"
        , "creating CDFDefinition"
        );

      CDFDefinitionState defState = new CDFDefinitionState();

      // edge 0 holds the columns, edge 1 the rows
      handleCDFEdge( 0, columns, defState );
      handleCDFEdge( 1, rows, defState );

      defState.setGauge( gauge );

      // Caching defaults to true when the data map does not set it.
      boolean caching = _resolveBooleanAttribute(dataMap, "caching", true);
      defState.setCaching(caching);

      m_logger.exiting
        ( CDFDataMapHandler.class.getName(), "getDefinitionState" );

      return defState;
    }
    return null;
  }


  /**
   * Stores the edge's "value" attribute as the definition name for that edge index (0 for columns,
   * 1 for rows).
   */
  protected static void handleCDFEdge
      ( int edge, DefElement edgeDef, CDFDefinitionState defState )
  {
    m_logger.entering
        ( CDFDataMapHandler.class.getName(), "handleCDFEdge", Integer.valueOf( edge ) );
    String defName = _resolveAttribute( edgeDef, "value" );

    // set edgeMap value
    defState.setEdgeMap( edge, defName );

    m_logger.exiting
        ( CDFDataMapHandler.class.getName(), "handleCDFEdge", Integer.valueOf( edge ) );
  }
}
