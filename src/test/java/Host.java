import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSEvent;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSPoint;
import com.apple.cocoa.foundation.NSRunLoop;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** Test helper: launches the program through MainMenu.nib on the stand-in host and acts as its user. */
class Host {
    static NSApplication app = NSApplication.sharedApplication();
    static Path home;
    static double clock = 100;

    /** A fresh, empty home for this test class (each runs in its own JVM); defaultTab, when given, is the stored tab. */
    static void prepare(String name, Integer defaultTab) throws IOException {
        home = Path.of("target", "home", name).toAbsolutePath();
        // Reverse order deletes children before their directories, so each directory is empty when
        // it is deleted.
        if (Files.exists(home)) try (Stream<Path> files = Files.walk(home)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        Files.createDirectories(home);
        // The program keeps its preferences and configurations under user.home, so redirecting it
        // keeps every test class apart.
        System.setProperty("user.home", home.toString());
        if (defaultTab != null) {
            Path prefs = home.resolve("Library/Preferences/user-defaults.plist");
            Files.createDirectories(prefs.getParent());
            Files.writeString(prefs, "<plist><dict><key>defaultTab</key><integer>" + defaultTab + "</integer></dict></plist>");
        }
    }

    static void launch(String name, Integer defaultTab) throws IOException {
        prepare(name, defaultTab);
        start();
    }

    /** The launch in a home that prepare made ready. */
    static void start() {
        app.finishLaunching();
        run(1);
    }

    static void run(double seconds) { NSRunLoop.currentRunLoop().runForSeconds(seconds); }

    @SuppressWarnings("unchecked")
    static <T> T nib(String id) { return (T) app.nibObject(id); }

    static void choose(NSPopUpButton popup, String title) {
        popup.selectItemWithTitle(title);
        // selectItemWithTitle leaves the old selection when no item matches; this check stops a
        // wrong title from clicking that item.
        if (!title.equals(popup.titleOfSelectedItem())) throw new AssertionError("no item " + title);
        popup.performClick(null);
    }

    /** A mouse event at a point of the view; each click or drag comes a second after the one before. */
    static NSEvent at(NSView view, float x, float y) {
        return new NSEvent(view.convertPointToView(new NSPoint(x, y), null), clock);
    }

    static void click(NSView view, float x, float y) {
        clock += 1;
        view.mouseDown(at(view, x, y));
        view.mouseUp(at(view, x, y));
    }

    static void doubleClick(NSView view, float x, float y) {
        click(view, x, y);
        // The second click comes 0.2 s after the first (1 - 0.8), close enough to count as a
        // double click.
        clock -= 0.8;
        click(view, x, y);
    }

    static void drag(NSView view, float x1, float y1, float x2, float y2) {
        clock += 1;
        view.mouseDown(at(view, x1, y1));
        // A midpoint event lets views that track movement see a step before the end point.
        view.mouseDragged(at(view, (x1 + x2) / 2, (y1 + y2) / 2));
        view.mouseDragged(at(view, x2, y2));
        view.mouseUp(at(view, x2, y2));
    }

    /** A private field of a program object, for what the program only keeps to itself. */
    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // getDeclaredField sees only a class's own fields, so the superclasses are searched too.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
