/*
 * Stand-in for the game engine's message entry (the engine is not rebuilt here).
 * Each message the plug-in sends back to the engine is logged and kept, so a run or test can read it.
 */
package Common;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EngineCallback {

    /** One message: the engine object, its method and the data. */
    public static final class Message {
        public final String target;
        public final String method;
        public final String data;

        Message(String target, String method, String data) {
            this.target = target;
            this.method = method;
            this.data = data;
        }

        @Override
        public String toString() {
            return target + "." + method + "(" + data + ")";
        }
    }

    private static final List<Message> messages = new ArrayList<>();

    public static synchronized void Do(String target, String method, String data) {
        Message message = new Message(target, method, data);
        messages.add(message);
        Log.i("EngineCallback", message.toString());
        System.out.println("EngineCallback: " + message);
    }

    /** What the plug-in has sent so far, oldest first. */
    public static synchronized List<Message> messages() {
        return new ArrayList<>(messages);
    }

    public static synchronized void clear() {
        messages.clear();
    }
}
