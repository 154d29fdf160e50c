package ru.seltevo.oss.kernel.directories.domain.server;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

/**
 * Domain of the tree loaded by {@link DomainRuntimeMap}: the domain itself, its parent, the ids
 * of its siblings (including its own) and the ids of all its descendants.
 */
public class DomainRuntime {
  /**
   * Every field is final and set only by the constructor. Only the contents of descendantIds0
   * change after construction.
   */
  final Domain domain;
  final DomainRuntime parent;
  final Set<Integer> siblingIds;

  /** Filled by DomainRuntimeMap while the tree is loaded. */
  final Set<Integer> descendantIds0 = new HashSet<>();

  public DomainRuntime(Domain domain, DomainRuntime parent, Set<Integer> siblingIds) {
    this.domain = domain;
    this.parent = parent;
    this.siblingIds = siblingIds;
  }

  public Domain getDomain() {
    return domain;
  }

  public Set<Integer> getDescendantIds() {
    // A read-only view of the live set, so it shows ids DomainRuntimeMap adds later, but callers
    // cannot modify it.
    return Collections.unmodifiableSet(descendantIds0);
  }
}
