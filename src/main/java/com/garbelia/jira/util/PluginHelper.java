package com.garbelia.jira.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.util.collect.CollectionBuilder;
import com.atlassian.jira.util.collect.CollectionUtil;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.predicate.ModuleDescriptorPredicate;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Collection;

import org.apache.felix.framework.BundleWiringImpl;
import org.osgi.framework.Bundle;

/**
 * <p>Helper class to work with Atlassian plugins</p>
 *
 */
public class PluginHelper {

    private static PluginHelper instance = null;
    protected PluginAccessor pluginAccessor;

	
    /**
     * Lazily creates one shared instance bound to the PluginAccessor from ComponentAccessor. Later
     * calls return that same object.
     */
    public static PluginHelper getInstance()
    {
    	if(instance == null)
    		instance = new PluginHelper();

    	return instance;
    }

    /**
     * Method obtains plugin key from the bundle that loaded the class of the provided object
     * 
     * @param object object whose class was loaded by a plugin bundle
     * @return the symbolic name of the bundle
     */
    public String getPluginKeyFromBundle(Object object) {
		// Precondition: the object's class must have been loaded by a Felix bundle class loader,
		// that is, come from an OSGi bundle. Otherwise the cast throws ClassCastException, and a
		// null object throws NullPointerException.
		BundleWiringImpl.BundleClassLoader classLoader = ((BundleWiringImpl.BundleClassLoader) object.getClass()
				.getClassLoader());
		Bundle bundle = classLoader.getBundle();
		// The bundle's symbolic name is returned as the plugin key.
		String pluginKey = bundle.getSymbolicName();

		return pluginKey;
	}

    /**
     * Used by getInstance. It reaches the accessor through the static ComponentAccessor, so Jira's
     * components must already be available.
     */
    protected PluginHelper() {
        this.pluginAccessor = ComponentAccessor.getPluginAccessor();
    }

    /**
     * Lets callers or tests supply the accessor directly instead of using the static lookup.
     */
    public PluginHelper(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    /**
     * Finds all module descriptors of all plugins that are an instance of a given class
     *
     * @param clazzT the module descriptor class to match
     * @param clazzM the module type
     * @param <T> module descriptor class
     * @param <M> module type
     * @return {@link Collection} of module descriptors
     */
    public <T, M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfAllPlugins(final Class<T> clazzT, final Class<M> clazzM) {
        return getModuleDescriptorsOfAllPlugins(getModuleDescriptorPredicate(clazzT, clazzM));
    }

    /**
     * Finds all module descriptors of all plugins matching a given predicate
     *
     * @param moduleDescriptorPredicate the predicate
     * @param <M> module type
     * @return {@link Collection} of module descriptors
     */
    public <M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfAllPlugins(ModuleDescriptorPredicate<M> moduleDescriptorPredicate) {
        // Copying the lazy Iterable into a list gives a snapshot. Without the copy, the plugin set
        // would be re-read on every iteration.
        return CollectionUtil.toList(getModuleDescriptors(
                pluginAccessor.getPlugins(), moduleDescriptorPredicate));
    }

    /**
     * Finds all module descriptors of a plugin matching a given predicate
     *
     * @param plugin The plugin
     * @param moduleDescriptorPredicate the predicate
     * @param <M> module type
     * @return {@link Collection} of module descriptors
     */
    public <M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfPlugin(
            final Plugin plugin, final ModuleDescriptorPredicate<M> moduleDescriptorPredicate) {
        // Wraps the single plugin in a list so the multi-plugin search can be reused.
        return CollectionUtil.toList(getModuleDescriptors(
                CollectionBuilder.list(plugin),
                moduleDescriptorPredicate));
    }

    /**
     * Finds all module descriptors of a plugin that are an instance of a given class
     *
     * @param plugin The plugin
     * @param clazz the module descriptor class to match
     * @param moduleClazz the module type
     * @param <T> module descriptor class
     * @param <M> module type
     * @return {@link Collection} of module descriptors
     */
    public <T, M> Collection<ModuleDescriptor<M>> getModuleDescriptorsOfPlugin(
            final Plugin plugin, final Class<T> clazz, final Class<M> moduleClazz) {
        return this.getModuleDescriptorsOfPlugin(plugin, getModuleDescriptorPredicate(clazz, moduleClazz));
    }

    /**
     * Finds all module descriptors of the given plugins matching a given predicate
     *
     * @param plugins the plugins
     * @param predicate the given predicate
     * @param <M> module type
     * @return {@link Iterable} of matching module descriptors
     */
    public <M> Iterable<ModuleDescriptor<M>> getModuleDescriptors(
            Collection<Plugin> plugins, final ModuleDescriptorPredicate<M> predicate) {

        // Converts a <? extends M> to a <M>
        Function<ModuleDescriptor<?>, ModuleDescriptor<M>> coercer = new Function<ModuleDescriptor<?>, ModuleDescriptor<M>>() {
            // The unchecked cast changes only the generic type and does no runtime check, so the
            // descriptor's real module type is not verified here.
            public ModuleDescriptor<M> apply(final ModuleDescriptor<?> input) {
                // Coercing the type lets us combine the lists
                @SuppressWarnings("unchecked")
                ModuleDescriptor<M> result = (ModuleDescriptor<M>) input;
                return result;
            }
        };

        // Adapts from the ModulePredicate to a guava Predicate<ModuleDescriptor
        Predicate<ModuleDescriptor<M>> adapter = new Predicate<ModuleDescriptor<M>>() {
            public boolean apply(final ModuleDescriptor<M> input) {
                return predicate.matches(input);
            }
        };

        // Function that gets module descriptors out of plugins
        Function<Plugin, Iterable<ModuleDescriptor<M>>> descriptorExtractor = new Function<Plugin, Iterable<ModuleDescriptor<M>>>() {
            public Iterable<ModuleDescriptor<M>> apply(final Plugin plugin) {
                return Iterables.filter(
                        Iterables.transform(plugin.getModuleDescriptors(), coercer),
                        adapter);
            }
        };

        // The result is lazy: plugins and their descriptors are read, cast and filtered only when
        // the Iterable is walked, and each walk repeats that work.
        return Iterables.concat(Iterables.transform(plugins, descriptorExtractor));
    }

    /**
     * Only the descriptor's class is tested; clazzM only fixes the generic type of the predicate.
     */
    private <T, M> ModuleDescriptorPredicate<M> getModuleDescriptorPredicate(
            final Class<T> clazzT, final Class<M> clazzM) {
        return new ModuleDescriptorPredicate<M>() {
            @Override
            public boolean matches(ModuleDescriptor<? extends M> moduleDescriptor) {
                // isInstance also accepts subclasses of clazzT, not just exact matches.
                return clazzT.isInstance(moduleDescriptor);
            }
        };
    }
}
