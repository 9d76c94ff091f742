package unnamed;

/**
 * Default implementation of {@link BreadcrumbSource}. It cannot register breadcrumb handlers
 * and only logs that registration is unavailable.
 */
public class BreadcrumbsRegistrar implements BreadcrumbSource {
    @Override
    public void register(BreadcrumbHandler handler) {
        // The handler is dropped, so it never receives breadcrumb events.
        Logger.getLogger().log("Could not register handler for breadcrumbs events.");
    }
}
