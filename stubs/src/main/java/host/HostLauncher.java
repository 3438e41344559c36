// Stand-in for the host platform's start of the module: loads the host stand-ins' context, then
// the module's context as its child, and publishes every @Manager bean over HTTP with Jersey and
// Jackson at http://localhost:<host.port>/rest/ (default port 8080).
package host;

import com.g1.dcg.manager.Manager;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class HostLauncher {

    private static ApplicationContext moduleContext;
    private static URI address;

    private HostLauncher() {
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Scorecard module published at " + address);
        Thread.currentThread().join();
    }

    /**
     * Starts the host stand-ins, the module and its REST services once in this JVM, and returns the
     * module's context.
     */
    public static synchronized ApplicationContext start() {
        if (moduleContext == null) {
            ApplicationContext hostContext = new ClassPathXmlApplicationContext("host-context.xml");
            ApplicationContext context = new ClassPathXmlApplicationContext(new String[] { "scorecard-context.xml" }, hostContext);
            ResourceConfig resources = new ResourceConfig(JacksonFeature.class);
            resources.registerInstances(context.getBeansWithAnnotation(Manager.class).values().toArray());
            HttpServer server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + Integer.getInteger("host.port", 8080) + "/rest/"), resources);
            address = URI.create("http://localhost:" + server.getAddress().getPort() + "/rest/");
            moduleContext = context;
        }
        return moduleContext;
    }

    /**
     * The address of the published REST services, once started.
     */
    public static URI getAddress() {
        return address;
    }
}
