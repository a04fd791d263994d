import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.launch.Framework;
import org.talend.transform.runtime.common.MapExecutionStatus;
import org.talend.transform.runtime.common.MapExecutor;
import org.talend.transform.runtime.common.MapExecutorFactory;
import org.talend.transform.runtime.common.MapLocation;
import org.talend.transform.runtime.lib.Activator;

/**
 * Runs a map as a host does: starts an OSGi framework whose system bundle runs the runtime's
 * activator, gets the executor it registered and runs the map on one row.
 *
 * Arguments: the map as project/path (its folder on the class path), then name=value pairs, the
 * fields of the input row.
 */
public class RunMap {

    public static void main(String[] args) throws Exception {
        Map<String, Object> config = new HashMap<>();
        config.put("org.osgi.framework.storage", "target/felix-cache");
        // The cache under target is wiped the first time the framework is initialised in this
        // process, so bundle state from an earlier run is not reused.
        config.put("org.osgi.framework.storage.clean", "onFirstInit");
        // The activator starts with the system bundle inside framework.start, which must come
        // before MapExecutorFactory.get below.
        config.put("felix.systembundle.activators", Collections.singletonList(new Activator()));
        Framework framework = new FrameworkFactory().newFramework(config);
        framework.start();
        try {
            // The first argument must contain a slash. "proj/maps/Order" gives project "proj" and
            // path "maps/Order". Without a slash, indexOf gives -1 and substring throws.
            String map = args[0];
            int slash = map.indexOf('/');
            Map<String, Object> row = new LinkedHashMap<>();
            for (int i = 1; i < args.length; i++) {
                // The limit of 2 keeps any later '=' in the value, so "a=b=c" gives a and "b=c".
                // An argument without '=' throws on nameValue[1].
                String[] nameValue = args[i].split("=", 2);
                row.put(nameValue[0], nameValue[1]);
            }

            MapExecutor executor = MapExecutorFactory.get();
            executor.setUp("run", new MapLocation(map.substring(0, slash), map.substring(slash + 1)));
            executor.setObjectSource("run", Collections.singletonList(row));
            executor.setObjectResult("run", result -> {
                for (Object out : (List<?>) result) {
                    System.out.println(out);
                }
            });
            MapExecutionStatus status = executor.execute("run");
            System.out.println(status);
        } finally {
            // This runs even when the map fails. waitForStop gives up after 10 seconds.
            framework.stop();
            framework.waitForStop(10000);
        }
    }
}
