package oracle.adfinternal.model.dvt.binding.common;

import java.util.ArrayList;

/**
 * The layers of one edge of a tree's layout, outermost first.
 */
public class TreeEdgeDefinition extends ArrayList<TreeLayerDefinition>
{
  private static final long serialVersionUID = 1L;
}
