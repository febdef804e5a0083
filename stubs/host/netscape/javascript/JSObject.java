/*
 * Stand-in for the page's JavaScript window, which the browser's plug-in handed to the applet.
 * call() prints the function's name and arguments and answers as the page's function would:
 * with the Boolean that the system property js.answer gives, or null when it is not set.
 * JDK 17's own netscape.javascript (module jdk.jsobject) has no getWindow, so this class is
 * compiled and run with --limit-modules java.desktop.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String name, Object[] args) {
		StringBuffer sb = new StringBuffer("JS " + name + "(");
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? "" : ", ").append('"').append(args[i]).append('"');
		}
		System.out.println(sb.append(")"));
		String answer = System.getProperty("js.answer");
		return answer == null ? null : Boolean.valueOf(answer);
	}
}
