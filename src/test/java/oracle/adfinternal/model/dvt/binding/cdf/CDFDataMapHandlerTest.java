/*
 * Tests of CDFDataMapHandler.getDefinitionState on XML built by CdfFixture, and of a CDFDefinition
 * built from the state it returns. They cover the defaults, a map that binds only one edge, and
 * the inputs for which no state is given.
 */
package oracle.adfinternal.model.dvt.binding.cdf;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import oracle.adf.model.cube.AttributeMap;
import oracle.adf.model.cube.StrDefAttrMap;

import org.junit.jupiter.api.Test;

/**
 * The data map: its defaults, one edge alone, and the cases that give no state.
 */
class CDFDataMapHandlerTest
{
  @Test
  void defaultsAndOneEdge() throws Exception
  {
    // Without a caching attribute caching is on; edge 0 is the column edge and edge 1 the row
    // edge.
    CDFDefinitionState state = CdfFixture.state(CdfFixture.xml("isCDFQuery='true'", false));
    assertTrue(state.isCaching());
    assertEquals(Map.of(0, "Q.columnEdge", 1, "Q.rowEdge"), state.getEdgeMap());
    assertFalse(CdfFixture.state(CdfFixture.xml("isCDFQuery='true' caching='false'", false)).isCaching());

    state = CdfFixture.state("<tree><cubeDataMap isCDFQuery='true'><rowEdge value='Q.rowEdge'/></cubeDataMap></tree>");
    // A HashMap is needed here because Map.of rejects the null that marks the unbound column edge.
    Map<Integer, String> edges = new HashMap<Integer, String>();
    edges.put(0, null);
    edges.put(1, "Q.rowEdge");
    assertEquals(edges, state.getEdgeMap());
    // The definition keeps a null layout for the unbound edge, its one type binding names only
    // rowEdge, and an unset fetch size reads as -1.
    CDFDefinition def = new CDFDefinition(state, new StrDefAttrMap(null, new AttributeMap()), CdfFixture.LAYOUT);
    assertEquals(Arrays.asList(null, CdfFixture.LAYOUT[1]), Arrays.asList(def.getLayout()));
    assertArrayEquals(new String[]{"rowEdge"}, def.getTypeBindings()[0].getAccessorNames());
    assertEquals(1, def.getEdgeForDefName("Q.rowEdge"));
    assertEquals(-1, def.getFetchSize(1));
  }

  @Test
  void noStateWithoutDataMapEdgesOrCdfQuery() throws Exception
  {
    // No state without a data map, without edges, without isCDFQuery, or with a value other than
    // lower-case 'true'.
    assertNull(CdfFixture.state("<tree/>"));
    assertNull(CdfFixture.state("<tree><cubeDataMap isCDFQuery='true'/></tree>"));
    assertNull(CdfFixture.state(CdfFixture.xml("", false)));
    assertNull(CdfFixture.state(CdfFixture.xml("isCDFQuery='TRUE'", false)));
  }
}
