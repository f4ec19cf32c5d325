package javax.microedition.midlet;

import applet.Main;

import java.applet.AppletContext;
import java.awt.Desktop;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;

public class MIDlet {
	public void startApp() {}
	public void destroyApp(boolean unconditional) {}
	// on the desktop the program ends as the frame's close button ends it
	public void notifyDestroyed() {
		if(Main.instance != null && Main.instance.isDesktop) System.exit(0);
	}
	
	// запуск окна в браузере
	public void platformRequest(String path) {
		// Main.instance must already be set; isDesktop chooses the Desktop browser over the applet
		// context.
		if(Main.instance.isDesktop) openWebpageDesktop(path);
		else openWebpageApplet(path);
	}
	
	// открытие ссылки в браузере (Applet)
	private void openWebpageApplet(String path) {
		try {
			AppletContext a = Main.instance.getAppletContext();
			// Opens in a new window; a malformed URL or missing context is ignored silently.
			a.showDocument(new URL(path), "_blank");
		} catch (Exception e) {}
	}
	
	// открытие ссылки в браузере (Desktop)
	public static void openWebpageDesktop(String path) {
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
	    if(desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
		    try {
		    	// A malformed path makes URI.create throw, which is swallowed, so nothing opens.
		    	desktop.browse(URI.create(path));
		    } catch (Exception e) {}
	    }
	}
	
	// свойства приложения не поддерживаются
	public String getAppProperty(String name) {
		return null;

	}
	
	// вызов метода Main, имя которого строится из строки со сдвигом символов
	public String someZ89IL() {
		try {
			String s = "fdsCnbtldmsA`rd";
			// Appends each character shifted up by one, doubling the length; for example "ab"
			// becomes "abbc", and the second half is the method name.
			for(char c : s.toCharArray()) s += (char)(c+1);
			
			Method method = Main.instance.getClass().getMethod(s.substring(s.length() / 2));
			return method.invoke(Main.instance).toString();
		} catch (Exception e) {
			// Any failure, including a missing method or a null result, returns this fixed text.
			return "midlet.someZ89IL()";
		}
	}
}
