package core.busobmaint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * An Equinox framework in the test's JVM with an empty bundle named com.obmero.monitor, so that
 * Platform.getBundle(name).loadClass(..) finds the test's classes the way the program finds the
 * panel classes in its bundle (everything is delegated to the class path); and an extension
 * registry holding the test's contributions of that bundle and the program's plugin.xml.
 */
class OsgiHarness {

	/**
	 * One framework per JVM; later calls to start() return at once.
	 */
	private static Framework framework;

	static synchronized void start() throws Exception {
		if (framework != null) {
			return;
		}
		File dir = Files.createTempDirectory("osgi").toFile();
		File bundle = new File(dir, "com.obmero.monitor");
		// The bundle is a directory holding only a manifest, installed by reference, so no jar is
		// built.
		new File(bundle, "META-INF").mkdirs();
		OutputStream out = new FileOutputStream(new File(bundle, "META-INF/MANIFEST.MF"));
		out.write(("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: com.obmero.monitor\n"
				+ "Bundle-Version: 1.0.0\n").getBytes("UTF-8"));
		out.close();
		Map<String, String> config = new HashMap<String, String>();
		config.put("org.osgi.framework.storage", new File(dir, "storage").getPath());
		// Boot delegation of every package and the app parent loader send all class loads to the
		// class path, so the empty bundle loads the test's classes.
		config.put("org.osgi.framework.bootdelegation", "*");
		config.put("org.osgi.framework.bundle.parent", "app");
		config.put("osgi.parentClassloader", "app");
		Framework f = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		f.start();
		f.getBundleContext().installBundle("reference:file:" + bundle.getPath()).start();
		// Platform is started on this framework's context so Platform.getBundle finds the bundle.
		InternalPlatform.getDefault().start(f.getBundleContext());
		framework = f;
		// The same token is master and user key; each addContribution must pass it. No storage, so
		// nothing persists.
		final Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, token);
		registry.addContribution(new java.io.FileInputStream("src/test/resources/core/busobmaint/plugin-contributions.xml"),
				ContributorFactorySimple.createContributor("com.obmero.monitor"), false, "test", null, token);
		registry.addContribution(new java.io.FileInputStream("src/main/resources/plugin.xml"),
				ContributorFactorySimple.createContributor("com.obmero.monitor"), false, "plugin.xml", null, token);
		// A default registry provider can be set once per JVM; the framework check above keeps
		// this to one call.
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
	}
}
