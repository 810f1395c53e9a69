// Stand-in for the plug-in system's module predicate.
package com.atlassian.plugin.predicate;

import com.atlassian.plugin.ModuleDescriptor;

public interface ModuleDescriptorPredicate<M> {

	boolean matches(ModuleDescriptor<? extends M> _moduleDescriptor);
}
