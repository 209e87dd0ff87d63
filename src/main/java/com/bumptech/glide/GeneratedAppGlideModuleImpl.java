// Stand-in for the class Glide's annotation processor generates (annotation processing is off in this build).
package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.taldelor.musicroom.tools.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * Found by Glide by its name when Glide starts: makes every {@code Glide.with(...)} return the
 * app's {@link GlideRequestManager}.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * Takes no arguments, so Glide can create it when it finds the class by name.
     */
    GeneratedAppGlideModuleImpl() {
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No module class is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The factory is GlideRequestManager's constructor, so every request manager Glide creates
        // for a context or fragment is a GlideRequestManager.
        return GlideRequestManager::new;
    }
}
