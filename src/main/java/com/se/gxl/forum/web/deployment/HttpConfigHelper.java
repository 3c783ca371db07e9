package com.se.gxl.forum.web.deployment;

import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.StaticHandler;

/**
 * Helper to fetch HTTP agent configuration from env vars.
 */
public class HttpConfigHelper
{
    /** Environment variable for local static resource directory. */
    public static final String STATIC_RESOURCE_DIR_KEY = "STATIC_RESOURCE_DIR";
    /** Default directory: {@value DEFAULT_ASSETS_DIRECTORY}. */
    public static final String DEFAULT_ASSETS_DIRECTORY = "/var/www/data";
    /** Root static resource route {@value ROOT_ROUTE}. */
    public static final String ROOT_ROUTE = "/";
    /** Static resource route that triggers assets from local folder {@value STATIC_PUBLIC_ROUTE}. */
    public static final String STATIC_PUBLIC_ROUTE = "/public/";
    /** Static resource route that triggers assets from local folder {@value STATIC_ALL_PUBLIC_ROUTE}. */
    public static final String STATIC_ALL_PUBLIC_ROUTE = STATIC_PUBLIC_ROUTE + "*";
    /** Web entry point {@value INDEX_FILE}. */
    private static final String INDEX_FILE = "index.html";
    /** Entry point static {@value INDEX_ROOT_ROUTE}. */
    public static final String INDEX_ROOT_ROUTE = ROOT_ROUTE + INDEX_FILE;
    /** Entry point static {@value INDEX_PUBLIC_ROUTE}. */
    private static final String INDEX_PUBLIC_ROUTE = STATIC_PUBLIC_ROUTE + INDEX_FILE;
    /** Entry point static {@value DEFAULT_INDEX_ASSETS_DIRECTORY}. */
    public static final String DEFAULT_INDEX_ASSETS_DIRECTORY = DEFAULT_ASSETS_DIRECTORY + "/" + INDEX_FILE;

    /**
     * This class holds static helpers only and is never instantiated.
     */
    private HttpConfigHelper() { }

    /**
     * Configure static web resource directory for loading web pages from local folder.
     * @param router router configurator.
     */
    public static void configStaticWebResource(final Router router)
    {
        /* Get configured directories */
        String staticResourcePath = System.getenv(STATIC_RESOURCE_DIR_KEY);
        // This looks up an environment variable whose name is the default index file path. When
        // that variable is unset, the index file in the static resource directory is used.
        String staticIndexAssetsPath = System.getenv(DEFAULT_INDEX_ASSETS_DIRECTORY);

        // When STATIC_RESOURCE_DIR is unset, files are served from /var/www/data.
        if (staticResourcePath == null)
        {
            staticResourcePath = DEFAULT_ASSETS_DIRECTORY;
        }

        if (staticIndexAssetsPath == null)
        {
            staticIndexAssetsPath = staticResourcePath + "/" + INDEX_FILE;
        }

        /* Reroute root static resource route */
        router.get(ROOT_ROUTE).handler(ctx -> ctx.reroute(INDEX_PUBLIC_ROUTE));
        // Both "/" and "/index.html" are rerouted to /public/index.html. They are then served by
        // the public route handlers below, which also add the X-Frame-Options header.
        router.get(INDEX_ROOT_ROUTE).handler(ctx -> ctx.reroute(INDEX_PUBLIC_ROUTE));

        /* Static resource handler for the public route. */
        router.get(STATIC_ALL_PUBLIC_ROUTE)
            .handler(ctx -> {
                /* Add security headers to prevent click jacking */
                ctx.response().putHeader("X-Frame-Options", "DENY");
                // next() passes the request on to the StaticHandler, so the header is already set
                // before any file content is written.
                ctx.next();
            })
        .handler(StaticHandler.create().setAllowRootFileSystemAccess(true).setWebRoot(staticResourcePath));
        // The path is copied into a final local because the lambda cannot capture
        // staticIndexAssetsPath, which is reassigned above. A GET under /public/ that the
        // StaticHandler does not serve falls through to the next handler, which always sends the
        // index file.
        final String finalStaticIndexAssetsPath = staticIndexAssetsPath;
        /* Default handler that shows index.html web page for all non static resources */
        router.get(STATIC_ALL_PUBLIC_ROUTE).handler(ctx -> ctx.response().sendFile(finalStaticIndexAssetsPath));
    }

    /**
     * Gets env var and cast it to an int.
     * @param envName var name
     * @param defaultValue default value
     * @return env var value as int or default value.
     */
    public static Integer getEnvValueAsIntegerOrDefault(final String envName, final Integer defaultValue)
    {
        // Unset and non-numeric values both yield defaultValue. For example "80a" fails, and so
        // does " 80", because Integer.valueOf does not trim.
        try
        {
            final String intAsString = System.getenv(envName);
            return intAsString == null ? defaultValue : Integer.valueOf(intAsString);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
}
