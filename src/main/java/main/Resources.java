// Queue of named resources requested during play: request() stores a name and process() takes
// it off the queue. Every resource ships inside the JAR, so nothing has to be fetched.
package main;

public class Resources {
    private static String pending;

    public static void request(String name) {
        pending = name;
    }

    public static void process() {
        pending = null;
    }

    // Per-frame tick; nothing runs between requests.
    public static void update() {
    }
}
