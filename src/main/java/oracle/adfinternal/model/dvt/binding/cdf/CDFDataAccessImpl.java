/*
 * Exposes a cube-style data model (its edges, layers, slices and cells) through the DataAccess
 * interface by delegating to per-edge EdgeNode objects and to the model's data control. Metadata
 * calls go to the EdgeNode for the requested edge. Cell values come from a getValues call on the
 * data control, which also returns a block of neighbouring cells sized by the row and column
 * lookahead. Most results are memoized in Hashtables keyed by pooled key objects: a key is taken
 * from its pool, filled, looked up, cloned when stored, and handed back to the pool. Null results
 * are stored as a shared null marker so that they can be told apart from a miss. QDR building and
 * slice lookup by QDR go through TransformUtils, which calls back into this object for layout,
 * layer names and member metadata.
 */
package oracle.adfinternal.model.dvt.binding.cdf;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.adf.model.cube.CubicDataAbstractImpl;
import oracle.adf.model.cube.QueryId;
import oracle.adf.model.dvt.binding.cdf.CDFDataModel;
import oracle.adf.model.dvt.util.FetchHint;
import oracle.adf.model.dvt.util.FetchInformation;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.share.logging.ADFLogger;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.adfinternal.model.dvt.util.transform.DataAccessLong;
import oracle.adfinternal.model.dvt.util.transform.MemberMetadataCacheKey;
import oracle.adfinternal.model.dvt.util.transform.MemberMetadataCacheKeyPool;
import oracle.adfinternal.model.dvt.util.transform.MemberQDRCacheKey;
import oracle.adfinternal.model.dvt.util.transform.MemberQDRCacheKeyPool;
import oracle.adfinternal.model.dvt.util.transform.QDRCacheKey;
import oracle.adfinternal.model.dvt.util.transform.QDRCacheKeyPool;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.adfinternal.model.dvt.util.transform.TransformRuntimeException;
import oracle.adfinternal.model.dvt.util.transform.TransformUtils;
import oracle.adfinternal.model.dvt.util.transform.ValueQDRCacheKey;
import oracle.adfinternal.model.dvt.util.transform.ValueQDRCacheKeyPool;
import oracle.adfinternal.model.dvt.util.transform.hPosDataCacheKey;
import oracle.adfinternal.model.dvt.util.transform.hPosDataCacheKeyPool;
import oracle.adfinternal.model.dvt.util.transform.hPosMetadataCacheKey;
import oracle.adfinternal.model.dvt.util.transform.hPosMetadataCacheKeyPool;
import oracle.dss.util.ColumnOutOfRangeException;
import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirectorException;
import oracle.dss.util.EdgeOutOfRangeException;
import oracle.dss.util.LayerOutOfRangeException;
import oracle.dss.util.MetadataMap;
import oracle.dss.util.QDR;
import oracle.dss.util.QDRInterface;
import oracle.dss.util.QDRMember;
import oracle.dss.util.RowOutOfRangeException;
import oracle.dss.util.SliceOutOfRangeException;

/**
 * Most public accessors are synchronized on the instance because the caches, the key pools and the
 * lazily found data layer are shared mutable state. The int overloads narrow the long results with
 * plain casts, so values beyond the int range wrap.
 */
public class CDFDataAccessImpl implements DataAccess, DataAccessLong, FetchInformation {
    /**
     * Used only for the fine-level timing messages around getValues; error reports elsewhere
     * create an "oracle.adf.model" logger on each call.
     */
    private static ADFLogger m_logger
        = ADFLogger.createADFLogger(CDFDataAccessImpl.class);

    /**
     * Supplies edge nodes, the slice map, data-control properties and the data control itself. It
     * must be non-null, since the constructor reads its metadata map before anything else can
     * fail.
     */
    protected CDFDataModel m_dm = null;
    
    /**
     * Passed to the data control in every getValues and setValue call; built from the
     * constructor's query string.
     */
    protected QueryId      m_queryID = null;
    
    /**
     * Layer names per edge: layout[edge] holds one entry per layer, so its length is the layer
     * count, and a layer name is resolved to an edge and layer by searching it. An edge beyond the
     * array, or with a null row, has zero layers.
     */
    protected String[][] m_layout = null;

    /**
     * Set to true and not changed in this class; when false, every cache below is bypassed and
     * each call goes to the edge nodes or the data control.
     */
    protected boolean m_caching = true;

    /**
     * Reusable keys for m_dataCache, built from page, row, column and value type. A key goes back
     * to the pool after the lookup, so what is stored in the map is a clone; storing the pooled
     * instance would let its later reuse alter a key already in the map.
     */
    protected hPosDataCacheKeyPool      m_keyPool = null;
    protected transient Hashtable<hPosDataCacheKey, Object>    m_dataCache = new Hashtable<hPosDataCacheKey, Object>();

    /**
     * One pool serves member metadata, layer metadata and the four Long caches below. Layer -1
     * marks slice-count keys and slice -1 marks layer-metadata keys, while start layer, extent and
     * start slice share one key shape and stay apart only because they use separate maps.
     */
    protected MemberMetadataCacheKeyPool m_metadataKeyPool = null;
    protected transient Hashtable<MemberMetadataCacheKey, Object> m_memberMetadataCache = new Hashtable<MemberMetadataCacheKey, Object>();
    /**
     * Keys here carry edge, hierarchical position, member layer, index and type. The
     * absolute-slice and sibling-count caches both use index 0 and a null type, so they too rely
     * on being separate maps.
     */
    protected transient Hashtable<hPosMetadataCacheKey, Object> m_hPosMemberMetadataCache = new Hashtable<hPosMetadataCacheKey, Object>();
    protected transient hPosMetadataCacheKeyPool m_hPosMetadataKeyPool = null;

    /**
     * Results of getSlicesFromQDR, keyed by a QDRLite built from the query; a stored null marker
     * means no cell matched.
     */
    protected QDRCacheKeyPool          m_getSliceKeyPool = null;
    protected transient Hashtable<QDRCacheKey, Object>    m_getSliceCache = new Hashtable<QDRCacheKey, Object>();
    
    /**
     * Handed to TransformUtils.getValueForAllMeasureCells whenever a cube maximum or minimum has
     * to be computed over all measure cells.
     */
    protected Map<String,Object> m_cubeValueCache = new HashMap<String, Object>();

    /**
     * Value QDRs and slice QDRs share one key pool with the same three-number key shape, so
     * getValueQDR(1, 2, 0) and getSliceQDR(1, 2, 0) fill equal keys; the two maps keep their
     * results apart.
     */
    protected ValueQDRCacheKeyPool      m_valQDRKeyPool = null;
    protected transient Hashtable<ValueQDRCacheKey, QDR>   m_valQDRCache = new Hashtable<ValueQDRCacheKey, QDR>();
    protected transient Hashtable<ValueQDRCacheKey, QDR>   m_sliceQDRCache = new Hashtable<ValueQDRCacheKey, QDR>();

    /**
     * Member QDRs keyed by edge, layer, slice and flags; only the slice-based getMemberQDR uses
     * this cache.
     */
    protected MemberQDRCacheKeyPool     m_memberQDRKeyPool = null;
    protected transient Hashtable<MemberQDRCacheKey, QDR>   m_memberQDRCache = new Hashtable<MemberQDRCacheKey, QDR>();

    /**
     * Results are stored as autoboxed Longs and read back with an instanceof Long test, so a
     * missing entry (null) falls through to the edge node.
     */
    protected transient Hashtable<MemberMetadataCacheKey, Long> m_sliceMemberCount = new Hashtable<MemberMetadataCacheKey, Long>();
    protected transient Hashtable<MemberMetadataCacheKey, Long> m_memberStartLayer = new Hashtable<MemberMetadataCacheKey, Long>();
    protected transient Hashtable<MemberMetadataCacheKey, Long> m_memberExtent = new Hashtable<MemberMetadataCacheKey, Long>();
    protected transient Hashtable<MemberMetadataCacheKey, Long> m_memberStartSlice = new Hashtable<MemberMetadataCacheKey, Long>();
    protected transient Hashtable<hPosMetadataCacheKey, Long> m_memberSiblingCount = new Hashtable<hPosMetadataCacheKey, Long>();
    protected transient Hashtable<hPosMetadataCacheKey, Long> m_absoluteContextCache = new Hashtable<hPosMetadataCacheKey, Long>();

    /**
     * Layer-level metadata keyed with slice -1; null answers are stored as the null marker.
     */
    protected transient Hashtable<MemberMetadataCacheKey, Object> m_layerMetadataCache = new Hashtable<MemberMetadataCacheKey, Object>();

    /**
     * Holds the result of getDataLayer. Null is both the initial value and a valid result when no
     * edge reports a data layer, which is why m_checkedDataLayer records separately that the
     * search has run.
     */
    protected transient String m_dataLayer = null;
    protected transient boolean m_checkedDataLayer = false;
    
    /**
     * Number of rows (edge 1) and columns (edge 0) requested in each getValues call, taken from
     * each edge's child iterator range size; stays -1 when that edge or its node is absent.
     */
    protected long m_rowLookAhead = -1;
    protected long m_colLookAhead = -1;
    
    /**
     * True when the model has no metadata map or the map lacks the memberMetadataLayerSpan type;
     * passed as the last argument to every TransformUtils QDR builder.
     */
    protected boolean m_noDepth = true;

    /**
     * Caches are initialised first, so the key pools exist before any edge is read. The lookahead
     * sizes are read through getEdgeCount and getEdge, which already use the assigned data model;
     * an EdgeOutOfRangeException from that step is rethrown as DataDirectorException.
     */
    public CDFDataAccessImpl(String[][] layout, String queryID, CDFDataModel dm)
        throws DataDirectorException {
        initCaches();
        m_layout = layout;
        m_dm = dm;
        
        MetadataMap map = m_dm.getSupportedMetadataMap();
        this.m_noDepth = (map==null)?true:(map.containsType("memberMetadataLayerSpan")==-1);
        
        m_queryID = new QueryId(queryID);

        try {
            // calculate the size of the current row and col lookahead
            int edgeCount = getEdgeCount();
            // Rows live on edge 1, so its range size is read only when at least two edges exist;
            // columns come from edge 0.
            if (1 < edgeCount) {
                EdgeNode node = getEdge(1);
                if (node != null) {
                    m_rowLookAhead = node.getChildIteratorBinding().getRangeSize();
                }
            }
            
            if (0 < edgeCount) {
                EdgeNode node = getEdge(0);
                if (node != null) {
                    m_colLookAhead = node.getChildIteratorBinding().getRangeSize();
                }
            }
            
        } catch (EdgeOutOfRangeException e) {
            throw new DataDirectorException(e.getMessage(),e);
        }
    }

    /**
     * The hint is forwarded only when the data control implements FetchInfoProvider; otherwise, or
     * with no data model, it is ignored. Unlike the accessors, this method is not synchronized.
     */
    public void setFetchHint(FetchHint hint) {
      if ((m_dm != null) && (m_dm.getCDFDataControl() 
            instanceof CubicDataAbstractImpl.FetchInfoProvider)) {
        ((CubicDataAbstractImpl.FetchInfoProvider)m_dm.getCDFDataControl()).setFetchHint(hint);
      }
    }    

    /**
     * Each pool is constructed with the argument 10. The maps themselves come from field
     * initialisers, so this only replaces the key pools.
     */
    protected void initCaches() {
        this.m_keyPool = new hPosDataCacheKeyPool(10);
        this.m_metadataKeyPool = new MemberMetadataCacheKeyPool(10);
        this.m_getSliceKeyPool = new QDRCacheKeyPool(10);
        this.m_valQDRKeyPool = new ValueQDRCacheKeyPool(10);
        this.m_memberQDRKeyPool = new MemberQDRCacheKeyPool(10);
        this.m_hPosMetadataKeyPool = new hPosMetadataCacheKeyPool(10);
    }
    
    /**
     * Scans the edges in index order and keeps the first non-null data layer that any EdgeNode
     * reports, skipping null nodes. The flag is set before the scan, so the answer, including a
     * null one, is computed at most once per instance. Example: edge 0 reports null and edge 1
     * reports "Measures", so "Measures" is stored and later calls return it without asking the
     * edges again.
     */
    protected String getDataLayer()
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException {
        if (!m_checkedDataLayer) {
            m_checkedDataLayer = true;
              
            List<EdgeNode> edges = m_dm.getEdgeNodes();
            int count = edges.size();
            EdgeNode edgeNode = null;
            for (int e = 0; e < count; e++) {
                edgeNode = edges.get(e);
                if (edgeNode != null) {
                    String dataLayer = edgeNode.getDataLayer(e, m_dm);
                    if (dataLayer != null) {
                        m_dataLayer = dataLayer;
                        return m_dataLayer;
                    }
                }
            }
            m_dataLayer = null;
        }
        return m_dataLayer;
    }
    
    protected String[][] getLayout() {
        return m_layout;
    }

    /**
     * Returns null when the model has no edge list; callers treat a null node by falling back to a
     * default (0, 1, null or the input slice). An index at or past the list size throws
     * EdgeOutOfRangeException carrying the list size.
     */
    protected EdgeNode getEdge(int edge) throws EdgeOutOfRangeException {
        List<EdgeNode> edges = m_dm.getEdgeNodes();
        if (edges == null) {
            return null;
        }
        if (edge < edges.size()) {
            return edges.get(edge);
        }
        throw new EdgeOutOfRangeException(edge, edges.size(), null);
    }
    
    /**
     * Every edge is reported as asymmetric here, although sibling counting and unique-metadata
     * lookup ask EdgeNode.isSymmetric directly.
     */
    public boolean getEdgeSymmetric(int edge)
        throws EdgeOutOfRangeException {
        return false;
    }

    /**
     * The edge node computes the extent against the data model; with no edge node the extent is 0.
     */
    public synchronized long getEdgeExtentLong(int edge)
        throws EdgeOutOfRangeException {
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            return edgeNode.getExtent(edge, m_dm);
        }
        return 0;
    }

    public synchronized int getEdgeExtent(int edge)
        throws EdgeOutOfRangeException {
        return (int)getEdgeExtentLong(edge);
    }

    public synchronized int getEdgeCount() {
        List<EdgeNode> edges = m_dm.getEdgeNodes();
        if (edges == null) {
            return 0;
        }
        return edges.size();
    }

    /**
     * Resolves a cell in three stages. Cube max/min requests are answered from a data-control
     * property or computed over all measure cells. Other types are looked up in m_dataCache. On a
     * miss, QDRs for the column and row slices are built, and one getValues call fetches a block
     * of cells starting at this one; every type of every returned cell is cached, but only the
     * requested type of the first cell is returned.
     */
    public synchronized Object getValue(long row, long column, String type)
        throws RowOutOfRangeException, ColumnOutOfRangeException {
        
        // These types bypass the cell cache. The measure at this cell selects the propertyCubeMax
        // or propertyCubeMin property. A DoNotCalculate answer yields null, a null answer falls
        // through to the computation over all measure cells, and any exception is rethrown as
        // TransformRuntimeException.
        if ("dataCubeMax".equals(type) || "dataCubeMin".equals(type)) {
            try {
                String meas = TransformUtils.getMeasureName(this, getDataLayer(), getLayout(), row, column);
                if (meas != null) {
                    Object val = m_dm.getDCProperty(("dataCubeMax".equals(type)?
                                                         "propertyCubeMax" : "propertyCubeMin"), meas);
                    if (val instanceof CubicDataAbstractImpl.DoNotCalculate) {
                        return null;
                    }
                    if (val != null) {
                        return val;
                    }
                }
                return TransformUtils.getValueForAllMeasureCells(m_cubeValueCache, this,
                                                                 getLayout(), getDataLayer(), row, column, type);
            } catch (Exception e) {
                throw new TransformRuntimeException(e.getMessage(), e);
            }
        }
        
        hPosDataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            // A hit returns at once, with the null marker turned back into null. On a miss the key
            // goes back to the pool here, and fresh keys are drawn later when the fetched block is
            // cached.
            cacheKey =  m_keyPool.getCacheKeyFromPool(getPages(), row, column, type);
            objResult = m_dataCache.get(cacheKey);
            if (objResult != null) {
                return (objResult instanceof TransformUtils.NullMarker) ? null : objResult;
            }
            else {
                m_keyPool.returnCacheKeyToPool(cacheKey);
            }
        }
        
        // With reversed edges the data control treats rows as its first axis, so the keyPath
        // slots, the position array and the lookahead array are all swapped together.
        boolean edgesReversed = m_dm.edgesReversed();
        
    QDR[] keyPath = new QDR[2];
        
        // The column QDR is built from edge 0 and the row QDR from edge 1, with no data layer and
        // page -1. An edge error is reported and leaves that slot null; a slice error becomes a
        // column or row out-of-range exception.
        try {
            keyPath[(edgesReversed) ? 1 : 0] = TransformUtils.getSliceQDRImpl(getLayout(), null, this, -1, 0, column, 0, false, true, m_noDepth);
        } catch (EdgeOutOfRangeException e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
        } catch (SliceOutOfRangeException e) {
            throw new ColumnOutOfRangeException(column, -1, e);
        }
                
        try {
            keyPath[(edgesReversed) ? 0 : 1] = TransformUtils.getSliceQDRImpl(getLayout(), null, this, -1, 1, row, 0, false, true, m_noDepth);
        } catch (EdgeOutOfRangeException e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
        } catch (SliceOutOfRangeException e) {
            throw new RowOutOfRangeException(row, -1, e);
        }
        
        // Some debug code to validate...
        if (keyPath != null) {
            // Only logs a warning for members whose data is null; the QDRs are passed on
            // unchanged.
            for (int e=0; e<keyPath.length; e++) {
                if (keyPath[e] != null) {
                    Vector<String> layers = keyPath[e].getDims();
                    if (layers != null) {
                        for (String layer : layers) {
                            QDRMember member = keyPath[e].getDimMember(layer);
                            if (member != null && member.getData() == null) {
                                ADFLogger.createADFLogger("oracle.adf.model").warning("In getValue(), keyPath has null member for " + layer + "!");
                            }
                        }
                    }
                }
            }
        }
        
        Map[][] valueMap = null;
        try {
            // The lookahead is trimmed so the block stops at the edge end. With 100 columns,
            // column 95 and a lookahead of 25, 25 + 95 = 120 exceeds 100, so 100 - 95 = 5 columns
            // are requested; otherwise the stored lookahead is used unchanged.
            long colLookAhead = getEdgeExtent(0);
            colLookAhead = ((m_colLookAhead + column) > colLookAhead) ? colLookAhead - column : m_colLookAhead;
            
            long rowLookAhead = getEdgeExtent(1);
            rowLookAhead = ((m_rowLookAhead + row) > rowLookAhead) ? rowLookAhead - row : m_rowLookAhead;
            m_logger.fine(CDFDataAccessImpl.class.getName(), "getValue", "--- Start calling getValues ---");
            // Measures the getValues round trip in milliseconds for the fine-level log message.
            long startTime = new java.util.Date().getTime();
            if (edgesReversed) { 
                valueMap = m_dm.getCDFDataControl().getValues(m_queryID, new long[]{row, column}, keyPath, new long[] {rowLookAhead, colLookAhead});
            } else {
                valueMap = m_dm.getCDFDataControl().getValues(m_queryID, new long[]{column, row}, keyPath, new long[] {colLookAhead, rowLookAhead});
            }
            m_logger.fine(CDFDataAccessImpl.class.getName(), "getValue", "--- End calling getValues time = " 
                          + (new java.util.Date().getTime() - startTime) + " ms ---");
        } catch (EdgeOutOfRangeException e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
        }
        
        // No block, or an empty first column, yields null; nothing is cached in that case, so the
        // next call fetches again.
        if (valueMap == null || valueMap.length == 0 || valueMap[0].length == 0) 
        {
            return null;
        }
        
        // The first cell of the block is the requested cell in either orientation.
        Object retVal = valueMap[0][0].get(type);
        
        // Caches every type of every returned cell. valueMap is indexed by the data control's
        // first and then second axis, so without reversal valueMap[2][3] is stored at row + 3,
        // column + 2, and with reversal at row + 2, column + 3. A null cell map counts as one null
        // dataValue, and entries that are already cached are left untouched.
        if (this.m_caching) {
            for (int cols=0; cols<valueMap.length; cols++) {
                if (valueMap[cols] != null) {
                    for (int rows=0; rows<valueMap[cols].length; rows++) {
                        Map valueSet = valueMap[cols][rows];
                        if (valueSet == null) {
                          valueSet = new HashMap();
                          valueSet.put("dataValue",null);
                        }
                        Set<String> typeKeys = valueSet.keySet();
                        Iterator<String> typeKeysIter = typeKeys.iterator();
                        String dataType = null;
                        while (typeKeysIter.hasNext()) {
                            dataType = typeKeysIter.next();
                            if (edgesReversed) {
                                cacheKey =  m_keyPool.getCacheKeyFromPool(getPages(), row + cols, column + rows, dataType);
                            } else {
                                cacheKey =  m_keyPool.getCacheKeyFromPool(getPages(), row + rows, column + cols, dataType);
                            }
                            objResult = m_dataCache.get(cacheKey);
                            if (objResult == null) {
                                objResult = valueSet.get(dataType);
                                if (objResult == null) {
                                    m_dataCache.put((hPosDataCacheKey)cacheKey.clone(), TransformUtils.m_nullMarker);
                                }
                                else {
                                    m_dataCache.put((hPosDataCacheKey)cacheKey.clone(), objResult);
                                }
                            }
                            m_keyPool.returnCacheKeyToPool(cacheKey);
                        }
                    }
                }
            }
        }
        
        return retVal;
    }

    /**
     * Widens the int position and delegates, so both overloads share one cache.
     */
    public synchronized Object getValue(int row, int col, String type)
        throws RowOutOfRangeException, ColumnOutOfRangeException {
        return getValue((long)row, (long)col, type);
    }

    /**
     * Writes a cell through the data control. The position uses the data-control orientation, so
     * row and column swap when edges are reversed. Reading the current value first also fills the
     * cache. An equal value, or null over null, returns false without calling the data control.
     */
    public synchronized boolean setValue(Object data, int row, int col, String type)
        throws RowOutOfRangeException, ColumnOutOfRangeException {
        boolean edgesReversed = m_dm.edgesReversed();

        // The full cell QDR is built with no data layer and sent as it is; only the position array
        // follows the edge orientation.
        QDR keyPath = TransformUtils.getValueQDRImpl(m_layout, null, this,
                                                     row, col,
                                                     0, false, true, m_noDepth);

        Object currVal = getValue(row, col, type);

        if ((currVal == null) && (data == null)) {
            return false;
        } else if ((currVal != null) && (currVal.equals(data))) {
            return false;
        }

        boolean retVal =
            m_dm.getCDFDataControl().setValue(m_queryID, (edgesReversed) ?
                                              new long[]{row, col} : new long[]{col, row},
                                              keyPath, data, TransformUtils.convertDataMap(type));
        // The data model's cache is cleared after each write sent to the data control. This
        // object's caches are updated only for the written cell and type, and only when the data
        // control reports success; other cached cells and metadata are kept.
        m_dm.clearCache();
        if (this.m_caching && retVal) {
            hPosDataCacheKey cacheKey =  m_keyPool.getCacheKeyFromPool(getPages(), row, col, type);
            if (data == null) {
                m_dataCache.put((hPosDataCacheKey)cacheKey.clone(), TransformUtils.m_nullMarker);
            }
            else {
                m_dataCache.put((hPosDataCacheKey)cacheKey.clone(), data);
            }
            m_keyPool.returnCacheKeyToPool(cacheKey);
        } 
        return retVal;
    }

    /**
     * Cache keys built from this carry no page members, so cached entries are not separated by
     * page.
     */
    private MemberInterface[][] getPages() {
        return null;
    }
    
    public synchronized Object getSliceLabel(int edge, int slice, String type)
        throws EdgeOutOfRangeException, SliceOutOfRangeException {
        return getSliceLabelLong(edge, slice, type);
    }

    /**
     * For label-like types the label joins the member metadata of each layer on the edge, skipping
     * layers covered by a deeper member. Example: three layers where the layer-0 member has depth
     * 2 yields the layer-0 and layer-2 labels, as "A C". Any other type returns null, and a layer
     * error becomes SliceOutOfRangeException.
     */
    protected Object getSliceLabelLong(int edge, long slice, String type)
        throws EdgeOutOfRangeException, SliceOutOfRangeException {
        if (type.equals("shortName") || type.equals("label") ||
            type.equals("mediumName") || type.equals("displayName") ||
            type.equals("value")) {
            String label = "";

            int max = getLayerCount(edge);
            for (int i = 0; i < max; ) {
                try {
                    label += getMemberMetadata(edge, i, slice, type) + " ";
                    // Stepping by the member depth moves to the next layer that starts a new
                    // member; the depth must be at least 1 for the loop to advance.
                    i += getMemberDepthLong(edge, i, slice);
                } catch (LayerOutOfRangeException e) {
                    throw new SliceOutOfRangeException(e.getMessage(), e);
                }
            }
            
            return label.trim();
        }
        return null;
    }

    /**
     * Reads the current slice for the edge from the data model's slice map; an edge with no entry
     * is at slice 0.
     */
    public synchronized long getEdgeCurrentSliceLong(int edge)
        throws EdgeOutOfRangeException {
        Long slice =
            m_dm.getSliceMap().get(edge);
        if (slice != null) {
            return slice.longValue();
        }
        return 0;
    }

    public synchronized int getEdgeCurrentSlice(int edge)
        throws EdgeOutOfRangeException {
        return (int)getEdgeCurrentSliceLong(edge);
    }

    /**
     * Returns the position of the innermost-layer member at the edge's current slice, narrowed to
     * int; any failure is reported and yields null.
     */
    public synchronized int[] getEdgeCurrentHPos(int edge)
        throws EdgeOutOfRangeException {
        long slice = getEdgeCurrentSlice(edge);
        try {
            return TransformUtils.getIntFromLongArray(getMemberHPos(edge, getLayerCount(edge)-1, slice));
        } catch (Exception e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
            return null;
        }
    }

    /**
     * The count comes only from the layout row for the edge, not from the edge node.
     */
    public synchronized int getLayerCount(int edge)
        throws EdgeOutOfRangeException {
        String[][] layout = getLayout();
        if ((edge < layout.length) && (layout[edge] != null)) {
            return layout[edge].length;
        }
        return 0;
    }

    /**
     * Converts a hierarchical position at memberLayer into an absolute slice through the edge
     * node, caching the answer, including 0 from a missing node. The cache key uses index 0 and a
     * null type.
     */
    public synchronized long getAbsoluteFromContext(int edge, long[] hPos, int memberLayer)
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException {
        hPosMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_hPosMetadataKeyPool.getCacheKeyFromPool(getPages(), edge, hPos, memberLayer, 0, null);
            objResult = m_absoluteContextCache.get(cacheKey);
            if (objResult instanceof Long) {
                m_hPosMetadataKeyPool.returnCacheKeyToPool(cacheKey);
                return ((Long)objResult).longValue();
            }
        }
        

        EdgeNode edgeNode = getEdge(edge);
        long result = 0;
        if (edgeNode != null) {
            result = edgeNode.getAbsoluteFromContext(edge, hPos, memberLayer, m_dm);
        }
        
        if (cacheKey != null) {
            m_absoluteContextCache.put((hPosMetadataCacheKey)cacheKey.clone(), result);
            m_hPosMetadataKeyPool.returnCacheKeyToPool(cacheKey);
        }        
            
        return result;
    }

    /**
     * The key uses layer -1 because the count belongs to the whole slice. With no edge node the
     * result is 0 and is not cached.
     */
    public synchronized long getSliceMemberCount(int edge, long slice)
        throws EdgeOutOfRangeException, SliceOutOfRangeException {
        MemberMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_metadataKeyPool.getCacheKeyFromPool(getPages(), edge, -1, slice, null);
            objResult = m_sliceMemberCount.get(cacheKey);
            if (objResult instanceof Long) {
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
                return ((Long)objResult).longValue();
            }
        }
        
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            long retVal = edgeNode.getSliceMemberCount(edge, slice, m_dm);
            if (cacheKey != null) {
                m_sliceMemberCount.put((MemberMetadataCacheKey)cacheKey.clone(), retVal);
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
            }
            return retVal;
        }
        return 0;
    }

    public synchronized int getSliceMemberCount(int edge, int slice)
        throws EdgeOutOfRangeException, SliceOutOfRangeException {
        return (int)getSliceMemberCount(edge, (long)slice);
    }

    public synchronized int getMemberDepth(int edge, int layer, int slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return getMemberDepthLong(edge, layer, slice);
    }

    public synchronized int getMemberDepth(int edge, int layer, long slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return getMemberDepthLong(edge, layer, slice);
    }

    /**
     * Not cached. A missing edge node gives depth 1, which keeps loops that step by depth, such as
     * label building, moving forward.
     */
    protected int getMemberDepthLong(int edge, int layer, long slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            return edgeNode.getMemberDepth(edge, layer, slice, m_dm);
        }
        return 1;
    }

    public synchronized int getMemberStartLayer(int edge, int layer, int slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException {

        return (int)getMemberStartLayerLong(edge, layer, slice);
    }

    /**
     * Cached in m_memberStartLayer. A missing edge node gives layer 0, which is not cached.
     */
    protected long getMemberStartLayerLong(int edge, int layer, long slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException {

        MemberMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_metadataKeyPool.getCacheKeyFromPool(getPages(), edge, layer, slice, null);
            objResult = m_memberStartLayer.get(cacheKey);
            if (objResult instanceof Long) {
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
                return ((Long)objResult).longValue();
            }
        }
        
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            long retVal = edgeNode.getMemberStartLayer(edge, layer, slice, m_dm);
            if (cacheKey != null) {
                m_memberStartLayer.put((MemberMetadataCacheKey)cacheKey.clone(), retVal);
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
            }
            return retVal;
        }
        return 0;
    }

    public synchronized int getMemberLogicalLayer(int edge, int layer, int slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException {

        return getMemberLogicalLayerLong(edge, layer, slice);
    }

    /**
     * The logical layer is the member's start layer, narrowed to int.
     */
    protected int getMemberLogicalLayerLong(int edge, int layer, long slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException {

        return (int)getMemberStartLayerLong(edge, layer, slice);
    }

    /**
     * The key uses slice -1 since layer metadata does not vary by slice. Null answers are cached
     * as the marker; with no edge node null is returned and nothing is stored.
     */
    public synchronized Object getLayerMetadata(int edge, int layer, String type)
        throws EdgeOutOfRangeException, LayerOutOfRangeException {
        MemberMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_metadataKeyPool.getCacheKeyFromPool(getPages(), edge, layer, -1, type);
            objResult = m_layerMetadataCache.get(cacheKey);
            if (objResult != null) {
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
                return (objResult instanceof TransformUtils.NullMarker) ? null : objResult;
            }
        }
        
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            objResult = edgeNode.getLayerMetadata(edge, layer, type, m_dm);
            if (cacheKey != null) {
                if (objResult == null) {
                    m_layerMetadataCache.put((MemberMetadataCacheKey)cacheKey.clone(), TransformUtils.m_nullMarker);
                }
                else {
                    m_layerMetadataCache.put((MemberMetadataCacheKey)cacheKey.clone(), objResult);
                }
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
            }
            return objResult;
        }
        return null;
    }

    public synchronized int getMemberExtent(int edge, int layer, int slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return (int)getMemberExtentLong(edge, layer, slice);
    }

    /**
     * Cached in m_memberExtent. A missing edge node gives an extent of 1 without caching, so a
     * member then spans only its own slice.
     */
    public synchronized long getMemberExtentLong(int edge, int layer, long slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        MemberMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_metadataKeyPool.getCacheKeyFromPool(getPages(), edge, layer, slice, null);
            objResult = m_memberExtent.get(cacheKey);
            if (objResult instanceof Long) {
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
                return ((Long)objResult).longValue();
            }
        }
        
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            long retVal = edgeNode.getMemberExtent(edge, layer, slice, m_dm);
            if (cacheKey != null) {
                m_memberExtent.put((MemberMetadataCacheKey)cacheKey.clone(), retVal);
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
            }
            return retVal;
        }
        return 1;
    }

    public synchronized int getMemberStartSlice(int edge, int layer, int slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return (int)getMemberStartSliceLong(edge, layer, slice);
    }

    /**
     * Cached in m_memberStartSlice. A missing edge node returns the input slice, so each slice
     * then starts its own member.
     */
    protected long getMemberStartSliceLong(int edge, int layer, long slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        MemberMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_metadataKeyPool.getCacheKeyFromPool(getPages(), edge, layer, slice, null);
            objResult = m_memberStartSlice.get(cacheKey);
            if (objResult instanceof Long) {
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
                return ((Long)objResult).longValue();
            }
        }
        
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            long retVal = edgeNode.getMemberStartSlice(edge, layer, slice, m_dm);
            if (cacheKey != null) {
                m_memberStartSlice.put((MemberMetadataCacheKey)cacheKey.clone(), retVal);
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
            }
            return retVal;
        }
        return slice;
    }

    /**
     * Null answers are cached as the marker, so later calls for the same member and type skip the
     * edge node. With no edge node, nothing is cached and null is returned.
     */
    public synchronized Object getMemberMetadata(int edge, int layer, long slice,
                                                 String type)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        MemberMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_metadataKeyPool.getCacheKeyFromPool(getPages(), edge, layer, slice, type);
            objResult = m_memberMetadataCache.get(cacheKey);
            if (objResult != null) {
                m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
                return (objResult instanceof TransformUtils.NullMarker) ? null : objResult;
            }
        }
        
        EdgeNode edgeNode = getEdge(edge);
        Object value = null;
        if (edgeNode != null) {
            value = edgeNode.getMemberMetadata(edge, layer, slice, type, m_dm);
            if (this.m_caching) {
                if (value == null) {
                    m_memberMetadataCache.put((MemberMetadataCacheKey)cacheKey.clone(), TransformUtils.m_nullMarker);
                }
                else {
                    m_memberMetadataCache.put((MemberMetadataCacheKey)cacheKey.clone(), value);
                }
            }
        }
        m_metadataKeyPool.returnCacheKeyToPool(cacheKey);
        return value;
    }

    public synchronized Object getMemberMetadata(int edge, int layer, int slice,
                                                 String type)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return getMemberMetadata(edge, layer, (long)slice, type);
    }

    /**
     * Counts the members at memberLayer that share the parent of the member given by hPos. Only
     * getMemberSiblingCount calls this, and only after getEdge returned a node.
     */
    private long _getMemberSiblingCountInternal(int edge, long[] hPos, int memberLayer)
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException
    {
        // check for symmetric edge
        EdgeNode edgeNode = getEdge(edge);
        // On a symmetric edge every member at a layer has the same extent, so the count is the
        // parent extent divided by the member extent, both read at slice 0. Example: edge extent
        // 12 and layer-0 extent 4 give 3 siblings at layer 0; a layer-0 extent of 4 and a layer-1
        // extent of 2 give 2 siblings at layer 1.
        if (edgeNode.isSymmetric(edge, m_dm)) {
            // divide parent extent by the member's extent
            long sibCount = (memberLayer == 0)
                          ? getEdgeExtentLong(edge) : getMemberExtentLong(edge, memberLayer - 1, 0);
            return (sibCount / getMemberExtentLong(edge, memberLayer, 0));
        }
        
        long currSlice = getAbsoluteFromContext(edge, hPos, memberLayer);
        // At layer 0 the parent is the whole edge, so siblings start at slice 0; deeper down they
        // start where the parent member holding the current slice starts.
        long firstSlice = (memberLayer == 0) ? 0 : getMemberStartSliceLong(edge, memberLayer - 1, currSlice);
        
        // The edge node may report the count directly as a Number through the
        // memberMetadataSiblingCount type, which avoids walking the extents.
        Object obj = getMemberMetadata(edge, memberLayer, firstSlice, "memberMetadataSiblingCount");
        if (obj instanceof Number) {
            return ((Number)obj).longValue();
        }
        
        int memberCount = 0;
        long extent = (memberLayer == 0)
                ? getEdgeExtent(edge) : getMemberExtentLong(edge, memberLayer-1, currSlice);
        long lastSlice = firstSlice + extent;
        
        // Walks the parent's slices one member at a time. Example: a parent starting at slice 6
        // with extent 5, whose children span 2 and 3 slices, visits slices 6 and 8 and stops at
        // 11, giving 2.
        while (firstSlice < lastSlice) {
            memberCount++;
            firstSlice += getMemberExtentLong(edge, memberLayer, firstSlice);
        }
        return memberCount;

    }
    
    /**
     * The result is cached under the same key shape as the absolute-slice cache but in its own
     * map. A missing edge node gives 0, which is cached as well.
     */
    public synchronized long getMemberSiblingCount(int edge, long[] hPos, int memberLayer)
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException {
        hPosMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_hPosMetadataKeyPool.getCacheKeyFromPool(getPages(), edge, hPos, memberLayer, 0, null);
            objResult = m_memberSiblingCount.get(cacheKey);
            if (objResult instanceof Long) {
                m_hPosMetadataKeyPool.returnCacheKeyToPool(cacheKey);
                return ((Long)objResult).longValue();
            }
        }
        
        EdgeNode edgeNode = getEdge(edge);
        long result = 0;
        if (edgeNode != null) {
            result = _getMemberSiblingCountInternal(edge, hPos, memberLayer);
        }
        if (cacheKey != null) {
            m_memberSiblingCount.put((hPosMetadataCacheKey)cacheKey.clone(), result);
            m_hPosMetadataKeyPool.returnCacheKeyToPool(cacheKey);
        }
        return result;
    }
    
    public synchronized int getMemberSiblingCount(int edge, int[] hPos, int memberLayer)
        throws EdgeOutOfRangeException, LayerOutOfRangeException, SliceOutOfRangeException {
        return (int)getMemberSiblingCount(edge, TransformUtils.getLongFromIntArray(hPos), memberLayer);
    }
  
    /**
     * Looks up metadata of the hIndex-th member at memberLayer under the position hPos. The
     * position is copied into an array sized to the edge's layer count, padded with zeros or cut
     * to fit, and hIndex replaces the memberLayer entry. Example: three layers, hPos {2},
     * memberLayer 1, hIndex 4 gives {2, 4, 0}, which is converted to an absolute slice and passed
     * to the slice-based lookup.
     */
    public synchronized Object getMemberMetadata(int edge, long[] hPos, int memberLayer,
                                                 long hIndex, String type)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        hPosMetadataCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_hPosMetadataKeyPool.getCacheKeyFromPool(getPages(), edge, hPos, memberLayer, hIndex, type);
            objResult = m_hPosMemberMetadataCache.get(cacheKey);
            if (objResult != null) {
                m_hPosMetadataKeyPool.returnCacheKeyToPool(cacheKey);
                return (objResult instanceof TransformUtils.NullMarker) ? null : objResult;
            }
        }
        
        long[] newHPos = new long[getLayerCount(edge)];
        for (int i=0; i < newHPos.length; i++) {
            if (hPos.length > i) {
                newHPos[i] = hPos[i];
            }
        }
        
        newHPos[memberLayer] = hIndex;
        long currSlice = getAbsoluteFromContext(edge, newHPos, memberLayer);
        
        Object result = getMemberMetadata(edge, memberLayer, currSlice, type);
        if (this.m_caching) {
            if (result == null) {
                m_hPosMemberMetadataCache.put((hPosMetadataCacheKey)cacheKey.clone(), TransformUtils.m_nullMarker);
            }
            else {
                m_hPosMemberMetadataCache.put((hPosMetadataCacheKey)cacheKey.clone(), result);
            }
        }
        
        m_hPosMetadataKeyPool.returnCacheKeyToPool(cacheKey);
        
        return result;
    }

    public synchronized Object getMemberMetadata(int edge, int[] hPos, int memberLayer,
                                                 int hIndex, String type)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return getMemberMetadata(edge, TransformUtils.getLongFromIntArray(hPos), memberLayer, hIndex, type);
    }

    public synchronized int[] getMemberHPos(int edge, int layer, int slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return TransformUtils.getIntFromLongArray(getMemberHPos(edge, layer, (long)slice));
    }

    /**
     * The edge node computes the position; a missing edge node yields an empty array.
     */
    public synchronized long[] getMemberHPos(int edge, int layer, long slice)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            return edgeNode.getMemberHPos(edge, layer, slice, m_dm);
        }
        return new long[0];
    }

    /**
     * Both ends report the innermost-layer position at slice 0 or at extent - 1; any failure is
     * reported and yields null.
     */
    public synchronized int[] getFirstHPos(int edge)
        throws EdgeOutOfRangeException {
        try {
            return getMemberHPos(edge, getLayerCount(edge)-1, 0);
        } catch (Exception e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
            return null;
        }
    }

    public synchronized int[] getLastHPos(int edge)
        throws EdgeOutOfRangeException {
        try {
            return getMemberHPos(edge, getLayerCount(edge)-1, getEdgeExtent(edge)-1);
        } catch (Exception e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
            return null;
        }
    }

    /**
     * The layer is taken as hPos.length - 1, and the neighbour is returned at the innermost layer
     * of the edge. At slice 0 there is no previous member, so null is returned.
     */
    public synchronized int[] getPrevHPos(int edge, int[] hPos)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        long currSlice = getAbsoluteFromContext(edge, TransformUtils.getLongFromIntArray(hPos), hPos.length-1);
        if (currSlice - 1 >= 0) {
            return TransformUtils.getIntFromLongArray(getMemberHPos(edge, getLayerCount(edge) - 1, (currSlice - 1)));
        }
        return null;
    }

    /**
     * The next slice must stay below the edge extent; at the last slice null is returned.
     */
    public synchronized int[] getNextHPos(int edge, int[] hPos)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        long currSlice = getAbsoluteFromContext(edge, TransformUtils.getLongFromIntArray(hPos), hPos.length-1);
        if (currSlice + 1 < getEdgeExtent(edge)) {
            return TransformUtils.getIntFromLongArray(getMemberHPos(edge, getLayerCount(edge) - 1, (currSlice + 1)));
        }
        return null;
    }

    /**
     * Builds an inclusive {start, end} pair for one edge. A missing start defaults to 0 and a
     * missing end to extent - 1, so with no bounds and 20 slices the range is {0, 19}.
     */
    private int[] getRange(int edge, int[] startSlices, int[] endSlices)
        throws EdgeOutOfRangeException {
        int start = 0;
        if ((startSlices != null) && (startSlices.length > edge)) {
            start = startSlices[edge];
        }
        
        int end = 0;
        if ((endSlices != null) && (endSlices.length > edge)) {
            end = endSlices[edge];
        } else {
            end = getEdgeExtent(edge) - 1;
        }
        return new int[]{ start, end };
    }

    /**
     * Builds two candidate ranges per edge from each edge node's current ranges 0 and 1, clamped
     * to the overall range. Example: a current range {5, 40} inside an overall {10, 30} becomes
     * {10, 30}. For edges past edge 1, any non-null range is replaced by the overall bounds. A
     * null node leaves that entry null.
     */
    private int[][][] getFetchRange(int[][] overallRange)
        throws EdgeOutOfRangeException {
        int[][][] range = new int[2][getEdgeCount()][2];
        int count = getEdgeCount();
        for (int r = 0; r < range.length; r++) {
            for (int i = 0; i < range[r].length; i++) {
                if (i < count) {
                    EdgeNode node = getEdge(i);
                    if (node != null) {
                        range[r][i] = node.getCurrentRange(r);
                        if ((range[r][i] != null) && (range[r][i][0] < overallRange[i][0]) ||
                            (range[r][i] != null) && (i > 1)) {
                            range[r][i][0] = overallRange[i][0];
                        }
                        if ((range[r][i] != null) && (range[r][i][1] > overallRange[i][1]) ||
                            (range[r][i] != null) && (i > 1)) {
                            range[r][i][1] = overallRange[i][1];
                        }
                    }
                }
            }
        }
        return range;
    }

    /**
     * Finds the first cell, and slices on any further edges, whose value QDR contains the query.
     * The data control's own lookup is tried first when it provides one; otherwise the cells are
     * walked, first within each edge's current fetch range and then across the whole requested
     * range. Hits and a final miss are cached by query.
     */
    public synchronized int[] getSlicesFromQDR(QDRInterface qdr,
                                               int[] startSlices, int[] endSlices) {
        QDRCacheKey cacheKey = null;
        Object objResult = null;
        if (this.m_caching) {
            cacheKey =  m_getSliceKeyPool.getCacheKeyFromPool(new QDRLite(qdr));
            objResult = m_getSliceCache.get(cacheKey);
            if (objResult != null) {
                m_getSliceKeyPool.returnCacheKeyToPool(cacheKey);
                return (int[])((objResult instanceof TransformUtils.NullMarker) ? null : objResult);
            }
        }
        
        
        // A query with any null dimension name returns null at once, without caching.
        Vector dims = (qdr != null) ? qdr.getDims() : null;
        int size = (dims == null) ? 0 : dims.size();
        for (int i = 0; i< size; i++) {
            if (dims.elementAt(i) == null) {
                return null;
            }
        }

        int[] slices = null;
        
        try {
            // A non-null answer from the data control is cached and returned; an exception is
            // reported and falls through to the walk.
            if (m_dm.implementsGetSlices()) {
                int[] dcSlices =
                    ((CubicDataAbstractImpl.GetSlicesProvider)m_dm.getCDFDataControl()).getSlicesFromPairs(m_queryID,
                                                                              qdr,
                                                                              startSlices,
                                                                              endSlices);
                if (dcSlices != null) {
                    if (this.m_caching) {
                        m_getSliceCache.put((QDRCacheKey)cacheKey.clone(), dcSlices);
                    }
                    return dcSlices;
                }
            }
        } catch (Exception e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
        }

        // For each edge the query is cut down to the dimension members whose layers lie on that
        // edge, using layer names from the layer metadata. These edge QDRs are then tested against
        // each cell's value QDR; an exception stops the loop and is reported.
        int[][] range = new int[getEdgeCount()][2];

        QDR[] edgeQDRs = new QDR[range.length];

        int layerCount = 0;
        String layer = null;


        try {
        for (int edge = 0; edge < range.length; edge++) {
            range[edge] = getRange(edge, startSlices, endSlices);
            edgeQDRs[edge] = new QDR();
            layerCount = getLayerCount(edge);
            for (int l = 0; l < layerCount; l++) {
              layer = (String)getLayerMetadata(edge, l, "layerName");
              QDRMember member = (layer != null) ? qdr.getDimMember(layer) : null;
              if (member != null) {
                edgeQDRs[edge].addDimMemberPair(layer, member);
              }
            }
        }
        } catch (Exception e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
        }


        // The current fetch ranges are searched first, before the full range walk below.
        try {
            int[][][] fetchRange = getFetchRange(range);
            for (int r = 0; r < fetchRange.length;r++) {
                if ((fetchRange[r] != null) && (fetchRange[r][0] != null) &&
                    (fetchRange[r][1] != null)) {
                    slices = walkRange(edgeQDRs, fetchRange[r],cacheKey);
                    if (slices != null) return slices;
                }
            }
        } catch (EdgeOutOfRangeException e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
        }
        // Only a miss after the full range walk is cached as the null marker.
        slices = walkRange(edgeQDRs, range, cacheKey);
        if (slices == null && this.m_caching) {
            m_getSliceCache.put((QDRCacheKey)cacheKey.clone(), TransformUtils.m_nullMarker);
        }
        
        m_getSliceKeyPool.returnCacheKeyToPool(cacheKey);
        
        return slices;
    }

    /**
     * For each edge from index 2 on, scans its range for the first slice whose slice QDR lies
     * within that edge's part of the query and records it. Edges without a match keep 0, and the
     * result stays null when no edge matched.
     */
    private int[] walkRemainingEdgeRanges(QDR[] edgeQDRs, int[][] range)
        throws EdgeOutOfRangeException, SliceOutOfRangeException {
        int[] retVal = null;
        QDR qdr = null;
        for (int i = 2; i < edgeQDRs.length; i++) {
            int slice = range[i][0];
            while (slice <= range[i][1]) {
                qdr = getSliceQDR(i, slice, 0);
                if ((qdr != null) && (edgeQDRs[i].isSupersetOf(qdr))) {
                    if (retVal == null) {
                        retVal = new int[edgeQDRs.length];
                    }
                    retVal[i] = slice;
                    break;
                } else {
                    slice++;
                }
            }
        }
        return retVal;
    }

    /**
     * Scans rows of edge 1 in the outer loop and columns of edge 0 in the inner loop, and returns
     * {col, row, ...} for the first cell whose value QDR fits both edge QDRs. Further edges come
     * from walkRemainingEdgeRanges. The match is cached, and any exception is reported and yields
     * null.
     */
    private int[] walkRange(QDR[] edgeQDRs, int[][] range, QDRCacheKey cacheKey) {
        QDR valQDR = null;
        try {
            for (int row = range[1][0]; row <= range[1][1]; row++) {
                for (int col = range[0][0]; col <= range[0][1]; col++) {
                    valQDR = getValueQDR(row, col, 0);
                    if ((valQDR != null) && (edgeQDRs[0].isSupersetOf(valQDR)) &&
                        (edgeQDRs[1].isSupersetOf(valQDR))) {
                        int[] value  = null;
                        if (edgeQDRs.length > 2) {
                            int[] remainingEdgeVals = walkRemainingEdgeRanges(edgeQDRs, range);
                            value = new int[remainingEdgeVals.length];
                            value[0] = col;
                            value[1] = row;
                            for (int i = 2; i < value.length; i++) {
                                value[i] = remainingEdgeVals[i];
                            }
                        } else {
                            value = new int[2];
                            value[0] = col;
                            value[1] = row;
                        }
                        if (this.m_caching) {
                            m_getSliceCache.put((QDRCacheKey)cacheKey.clone(), value);
                        }
                        return value;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
            return null;
        }
    }

    /**
     * Tests the metadata of each slice in turn and collects the slices whose string form satisfies
     * the comparison; when stop is set, the first match is returned alone.
     */
    protected long[] findMember(int edge, int layer, long start, long count,
                               long startSlice, long inc, String comp,
                               boolean reverse, String type, int flags,
                               boolean stop)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        String memberString = null;
        Object metadata = null;
        List<Long> retVals = new ArrayList<Long>();
        // Forward, with start 10 and count 4, slices 10 to 13 are tested. In reverse the loop runs
        // from start down to startSlice, and count is not used.
        for (long val = start; (reverse && val >= startSlice) ||
                            (!reverse && val < (count + start)); val += inc) {

            metadata = getMemberMetadata(edge, layer, val, type);

            memberString = null;
            if (metadata != null) {
                memberString = metadata.toString();
            }

            // flag 0x80 requests a case-insensitive comparison
            if ((flags & 0x80) != 0 && memberString != null) {
                memberString = memberString.toUpperCase();
            }
            // The comparison mode comes from flags, which TransformUtils.compareStrings reads.
            if (TransformUtils.compareStrings(comp, memberString, flags)) {
                if (stop) {
                    return new long[]{ val };
                }
                else {
                    retVals.add(val);
                }
            }
        }

        // With no match the result is an empty array, not null.
        long[] rets = new long[retVals.size()];
        int i = 0;
        for ( Long val : retVals ) {
            rets[i++] = val.longValue();
        }
        
        return rets;
    }

    public synchronized int[] findMembers(int edge, int[] hPos, int memberLayer,
                                         String s, String type, int flags)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return _findMembers(edge, hPos, memberLayer, s, type, flags, false);
    }

    /**
     * Stops at the first match and returns it, or -1 when there is none.
     */
    public synchronized int findMember(int edge, int[] hPos, int memberLayer,
                                       String s, String type, int flags)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        int[] retVal = _findMembers(edge, hPos, memberLayer, s, type, flags, true);
        if (retVal != null && retVal.length > 0) {
            return retVal[0];
        }
        return -1;
    }
        
    
    /**
     * Turns hPos into an absolute slice at memberLayer, then searches that member's slices.
     * Matches are narrowed to int.
     */
    private int[] _findMembers(int edge, int[] hPos, int memberLayer, String s, String type,
                                         int flags, boolean stop)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {

        // start is the absolute slice of the member named by hPos, count is its extent and
        // startSlice is its first slice; a forward search runs from start for count slices.
        long start = getAbsoluteFromContext(edge, TransformUtils.getLongFromIntArray(hPos), memberLayer);
        long count = getMemberExtentLong(edge, memberLayer, start);
        long startSlice = getMemberStartSliceLong(edge, memberLayer, start);
       
        // flag 0x100 searches backward
        boolean reverse = false;
        long inc = 1;
        if ((flags & 0x100) != 0) {
            reverse = true;
            inc = -1;
        }
        
        String comp = null;
        if ((flags & 0x80) != 0) {
            comp = s.toUpperCase();
        } else {
            comp = s;
        }
        
        long[] retVals = findMember(edge, memberLayer, start, count, startSlice, inc, comp, reverse, type, flags, stop);
        if (retVals != null) {
          int[] retInt = new int[retVals.length];
          for (int i=0; i<retVals.length; i++) {
            retInt[i] = (int)retVals[i];
          }
          return retInt;
        }
        return new int[]{ -1 };
    }


    /**
     * Edits are not batched or tracked: release and the group-edit methods do nothing, undo, redo,
     * submit and drop report false, and auto-submit is reported as on, so setValue goes straight
     * to the data control.
     */
    public synchronized void release() {
    }

    public void startGroupEdit() {
    }

    public void endGroupEdit() {
    }

    public boolean undoEdit() {
        return false;
    }

    public boolean redoEdit() {
        return false;
    }

    public boolean submitChanges() {
        return false;
    }

    public boolean dropChanges() {
        return false;
    }

    public void setAutoSubmit(boolean bValue) {
    }

    public boolean isAutoSubmit() {
        return true;
    }

    /**
     * No QDR override collection is kept, so null is returned.
     */
    public Vector getQDRoverrideCollection() {
        return null;
    }

    /**
     * Builds the QDR of a cell, including the data layer, and caches it when non-null. Any
     * exception is reported and yields null; the finally block returns the key to the pool on
     * those paths.
     */
    public synchronized QDR getValueQDR(int row, int column, int flags)
        throws RowOutOfRangeException, ColumnOutOfRangeException {
        
        ValueQDRCacheKey cacheKey = null;
        QDR objResult = null;
        if (this.m_caching) {
            cacheKey =  m_valQDRKeyPool.getCacheKeyFromPool(getPages(), row, column, flags);
            objResult = m_valQDRCache.get(cacheKey);
            if (objResult != null) {
                return objResult;
            }
        }
        try {
            try {
                QDR qdr = TransformUtils.getValueQDRImpl(getLayout(), getDataLayer(), this, row, column, flags, false,true,m_noDepth);
                if (this.m_caching) {
                    if (qdr != null) {
                        m_valQDRCache.put((ValueQDRCacheKey)cacheKey.clone(), qdr);
                    }
                }
                return qdr;
            } catch (Exception e) {
                Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
                return null;
            }
        } finally {
            m_valQDRKeyPool.returnCacheKeyToPool(cacheKey);
        }
    }

    /**
     * Shares the value QDR key pool but uses its own map. The current slice of edge 2 is passed as
     * the page context, and a layer error is reported and yields null.
     */
    public synchronized QDR getSliceQDR(int edge, int slice, int flags)
        throws EdgeOutOfRangeException, SliceOutOfRangeException {

        ValueQDRCacheKey cacheKey = null;
        QDR objResult = null;
        if (this.m_caching) {
            cacheKey =  m_valQDRKeyPool.getCacheKeyFromPool(getPages(), edge, slice, flags);
            objResult = m_sliceQDRCache.get(cacheKey);
            if (objResult != null) {
                return objResult;
            }
        }
        try {
            try {
                QDR qdr = TransformUtils.getSliceQDRImpl(getLayout(), getDataLayer(), this,
                                            getEdgeCurrentSliceLong(2), edge, slice, flags, false, true, m_noDepth);
                if (this.m_caching) {
                    if (qdr != null) {
                        m_sliceQDRCache.put((ValueQDRCacheKey)cacheKey.clone(), qdr);
                    }
                }
                return qdr;
            } catch (LayerOutOfRangeException e) {
                Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
                return null;
            }
        } finally {
            m_valQDRKeyPool.returnCacheKeyToPool(cacheKey);
        }
    }

    /**
     * Builds and caches the QDR of the member at layer and slice; a null QDR is not cached, so it
     * is rebuilt on the next call.
     */
    public synchronized QDR getMemberQDR(int edge, int layer, int slice,
                                         int flags)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        
        MemberQDRCacheKey cacheKey = null;
        QDR objResult = null;
        if (this.m_caching) {
            cacheKey =  m_memberQDRKeyPool.getCacheKeyFromPool(getPages(), edge, layer, slice, flags);
            objResult = m_memberQDRCache.get(cacheKey);
            if (objResult != null) {
                return objResult;
            }
        }
        
        QDR qdr = TransformUtils.getMemberQDRImpl(getLayout(), getDataLayer(), this,
                                     edge, layer, slice, flags, false, true, m_noDepth);
        if (this.m_caching) {
            if (qdr != null) {
                m_memberQDRCache.put((MemberQDRCacheKey)cacheKey.clone(), qdr);
            }
        }
        m_memberQDRKeyPool.returnCacheKeyToPool(cacheKey);
                                      
        return qdr;
                                      
    }

    /**
     * Not cached; the member index is taken as hPos[memberLayer], so hPos must reach at least
     * memberLayer.
     */
    public synchronized QDR getMemberQDR(int edge, int[] hPos, int memberLayer,
                                         int flags)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        return TransformUtils.getMemberQDRImpl(getLayout(), getDataLayer(), this,
                                     edge, TransformUtils.getLongFromIntArray(hPos), memberLayer, hPos[memberLayer],
                                     flags, false, true, m_noDepth);
    }

    /**
     * A slice error while building the layer QDR is reported and yields null.
     */
    public synchronized QDR getLayerQDR(int edge, int layer, int flags)
        throws EdgeOutOfRangeException, LayerOutOfRangeException {
        try {
            return TransformUtils.getLayerQDRImpl(getLayout(), getDataLayer(), this,
                                     edge, layer, flags, false, true, m_noDepth);
        } catch (SliceOutOfRangeException e) {
            Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
            return null;
        }
    }

    /**
     * Every slice reports outline layer 0.
     */
    public synchronized int getSliceOutlineLayer(int edge, int slice)
        throws EdgeOutOfRangeException, SliceOutOfRangeException {
        return 0;
    }

    /**
     * Passes the edge's symmetry and page -1 to TransformUtils; a missing edge node yields null.
     */
    public synchronized List getUniqueMemberMetadata(int edge, int layer,
                                                     String[] types,
                                                     int start, int count)
        throws EdgeOutOfRangeException, LayerOutOfRangeException,
               SliceOutOfRangeException {
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            return TransformUtils.getUniqueMemberMetadata(this, edgeNode.isSymmetric(edge, m_dm), -1, edge, layer, types, start, count);
        }
        return null;
    }

    /**
     * The layer name is resolved to {edge, layer} through the layout; an unknown name, or an edge
     * error, yields null.
     */
    public synchronized List getUniqueMemberMetadata(String layerName,
                                                     String[] types,
                                                     int start, int count)
        throws LayerOutOfRangeException, SliceOutOfRangeException {
        
        int[] edgeAndLayer = TransformUtils.getLayerAndEdge(layerName, getLayout());
        if ((edgeAndLayer != null) && (edgeAndLayer.length >= 2)) {
            try {
                
                return getUniqueMemberMetadata(edgeAndLayer[0], edgeAndLayer[1],
                                               types, start, count);
                
            } catch (EdgeOutOfRangeException e) {
                Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
                return null;
            }
        }
        return null;

    }

    /**
     * The edge's symmetry is passed through to TransformUtils; a missing edge node yields null.
     */
    public synchronized List getCorrespondingMemberMetadata(int edge, int layer,
                                                            String[] values,
                                                            String[] types,
                                                            boolean inDataAccess)
        throws EdgeOutOfRangeException, LayerOutOfRangeException {
        EdgeNode edgeNode = getEdge(edge);
        if (edgeNode != null) {
            return TransformUtils.getCorrespondingMemberMetadata(this, edge, layer, values, types, inDataAccess, edgeNode.isSymmetric(edge, m_dm));
        }
        return null;
    }

    /**
     * Resolves the layer name through the layout as above; an unknown name or an edge error yields
     * null.
     */
    public synchronized List getCorrespondingMemberMetadata(String layerName,
                                                            String[] values,
                                                            String[] types,
                                                            boolean inDataAccess)
        throws LayerOutOfRangeException {
        
        int[] edgeAndLayer = TransformUtils.getLayerAndEdge(layerName, getLayout());
        if ((edgeAndLayer != null) && (edgeAndLayer.length >= 2)) {
            try {
                
                return getCorrespondingMemberMetadata(edgeAndLayer[0], edgeAndLayer[1],
                                               values, types, inDataAccess);
                
            } catch (EdgeOutOfRangeException e) {
                Utils.reportException(m_dm.getCubicBinding(), e, ADFLogger.createADFLogger("oracle.adf.model"));
                return null;
            }
        }
        return null;
    }

    /**
     * Fetching is driven by getValues with its lookahead, so every fetch query reports true and
     * forceFetch does nothing.
     */
    public boolean allSlicesFetched(int edge) throws EdgeOutOfRangeException {
      return true;
    }

    public boolean isFetched(int[] startSlice, int[] endSlice,
                             int flag) throws SliceOutOfRangeException {
      return true;
    }

    public boolean forceFetch(int[] startSlice, int[] endSlice,
                              int flag) throws SliceOutOfRangeException {
      return true;
    }

  /**
   * Member extents are reported as complete for every member.
   */
  public boolean isMemberExtentComplete(int edge, int layer,
                                        int slice) throws EdgeOutOfRangeException,
                                                         LayerOutOfRangeException,
                                                         SliceOutOfRangeException {
    return true;
  }
}
