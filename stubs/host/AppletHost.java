/*
 * Stand-in for the browser's Java plug-in (no such host runs here), and for the page's script.
 * It creates the page's window (a Frame), adds the applet, gives it an AppletStub whose
 * parameters come from the command line as NAME=value and whose document base is the URL
 * argument, calls init() and start(), and stop() and destroy() when the window closes.
 * Standing in for the page's script, it reads calls from standard input, one a line: a public
 * method's name and its arguments separated by spaces ("null" for a null string), invokes it on
 * the applet and prints the result.
 *
 * Usage: AppletHost DOCUMENT_BASE_URL [NAME=value ...]
 */
import com.evlaro.vault.VaultApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Hashtable;

public class AppletHost implements AppletStub {
	URL documentBase;
	Hashtable params = new Hashtable();

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return documentBase; }
	public URL getCodeBase() { return documentBase; }
	public String getParameter(String name) { return (String)params.get(name.toUpperCase()); }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) {}

	public static void main(String[] args) throws Exception {
		AppletHost host = new AppletHost();
		host.documentBase = new URL(args[0]);
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			host.params.put(args[i].substring(0, eq).toUpperCase(), args[i].substring(eq + 1));
		}
		final VaultApplet applet = new VaultApplet();
		final Frame frame = new Frame("VaultApplet");
		frame.add(applet);
		applet.setStub(host);
		applet.init();
		applet.start();
		frame.setSize(480, 360);
		frame.setVisible(true);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] words = line.trim().split(" +");
			if (words[0].length() == 0) continue;
			try {
				System.out.println(words[0] + " = " + call(applet, words));
			}
			catch (Exception e) {
				System.out.println(words[0] + " failed: " + (e.getCause() != null ? e.getCause() : e));
			}
		}
	}

	// Invokes the public method of that name and number of arguments, converting each word to
	// the parameter's type.
	static Object call(Object target, String[] words) throws Exception {
		Method[] methods = target.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Class[] types = methods[i].getParameterTypes();
			if (!methods[i].getName().equals(words[0]) || types.length != words.length - 1) continue;
			Object[] values = new Object[types.length];
			for (int j = 0; j < types.length; j++) {
				String word = words[j + 1];
				if (types[j] == boolean.class) values[j] = Boolean.valueOf(word);
				else if (types[j] == int.class) values[j] = Integer.valueOf(word);
				else values[j] = "null".equals(word) ? null : word;
			}
			return methods[i].invoke(target, values);
		}
		throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
	}
}
