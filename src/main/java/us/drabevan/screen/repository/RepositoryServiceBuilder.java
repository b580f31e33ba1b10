/*
 * Exposes one process-wide RepositoryService: a RepositoryServiceImpl built once in the static
 * initializer and returned by every getRepositoryService call on INSTANCE.
 */
package us.drabevan.screen.repository;

public final class RepositoryServiceBuilder {

    public static final RepositoryServiceBuilder INSTANCE = new RepositoryServiceBuilder();

    private static final RepositoryService repositoryService;

    private RepositoryServiceBuilder() {
    }

    static {
        repositoryService = new RepositoryServiceImpl();
    }

    public final RepositoryService getRepositoryService() {
        return repositoryService;
    }
}
