package oracle.adfinternal.model.dvt.binding.common;

/**
 * Something that keeps the key paths of its tree's nodes.
 */
public interface KeyPathManagerProvider
{
  KeyPathManager getKeyPathManager();
}
